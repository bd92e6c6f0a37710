/*
 * Builds and shows the new-version prompt; VersionCheckThread posts it with runOnUiThread so the
 * dialog is created on the UI thread. Its Cancel and OK listeners receive this runnable, and OK
 * reads thread.activity and version from it to start the download.
 */
package com.dorvatia.salespeed0.activity;

import android.app.AlertDialog;
import android.app.Dialog;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Version;

class UpdatePromptRunnable implements Runnable {
    final VersionCheckThread thread;
    final Version version;

    UpdatePromptRunnable(final VersionCheckThread thread, final Version version) {
        this.thread = thread;
        this.version = version;
    }

    @Override
    public void run() {
        Dialog  dialog= new AlertDialog.Builder(this.thread.activity, android.R.style.Theme_Holo_Light_Dialog).setTitle(R.string.prompt)
                .setMessage(R.string.prompt_new_version)
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .setPositiveButton(R.string.ok, new DownloadClickListener(this)).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.none);
        dialog.show();
    }
}
