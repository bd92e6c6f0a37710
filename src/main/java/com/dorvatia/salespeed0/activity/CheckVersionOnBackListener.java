/*
 * Key handler for a dialog: on the back key it cancels the dialog and calls
 * LoginActivity.checkNewVersion, as CheckVersionCancelListener does for a button.
 */
package com.dorvatia.salespeed0.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CheckVersionOnBackListener implements DialogInterface.OnKeyListener {
    final LoginActivity activity;

    CheckVersionOnBackListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.cancel();
            this.activity.checkNewVersion();
        }
        // Returning false leaves the event unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
