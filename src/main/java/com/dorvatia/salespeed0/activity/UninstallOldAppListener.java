/*
 * Dialog button handler that closes the dialog, calls LoginActivity.checkNewVersion, then asks
 * AppUtil to uninstall the package named by the fixed string below.
 */
package com.dorvatia.salespeed0.activity;

import android.content.DialogInterface;

import com.dorvatia.salespeed0.utils.AppUtil;

class UninstallOldAppListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    UninstallOldAppListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        this.activity.checkNewVersion();
        AppUtil.uninstallApk(this.activity, "com.dorvatia.salespeed");

    }
}
