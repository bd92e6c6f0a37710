/*
 * Dialog button handler that closes the dialog and then calls LoginActivity.checkNewVersion, which
 * in the shown code only writes a log line.
 */
package com.dorvatia.salespeed0.activity;

import android.content.DialogInterface;

class CheckVersionCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    CheckVersionCancelListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        this.activity.checkNewVersion();
    }
}
