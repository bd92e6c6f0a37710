/*
 * Positive-button handler for the update prompt: it reaches the activity through the prompt's
 * VersionCheckThread and calls downloadNewVersion with the prompt's Version.
 */
package com.dorvatia.salespeed0.activity;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable prompt;

    DownloadClickListener(final UpdatePromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.prompt.thread.activity.downloadNewVersion(this.prompt.version);
    }
}
