/*
 * Negative-button handler for the update prompt; its onClick does nothing, so the dialog's default
 * dismissal is the only effect.
 */
package com.dorvatia.salespeed0.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable prompt;

    CancelClickListener(final UpdatePromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
