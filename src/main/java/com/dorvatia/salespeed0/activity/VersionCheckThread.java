/*
 * Background thread that fetches the latest Version from NetWorkServer off the main thread and
 * compares its code with the installed version code. Only when the remote code is higher does it
 * post an UpdatePromptRunnable to the activity's UI thread. A null result ends the check quietly,
 * and any exception is printed rather than ending the thread with an error.
 */
package com.dorvatia.salespeed0.activity;

import android.util.Log;

import com.dorvatia.salespeed0.entity.Version;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;

class VersionCheckThread extends Thread {
    final LoginActivity activity;

    VersionCheckThread(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Version version = NetWorkServer.getVersion();
            if (version == null)
                return;
            Log.d("version", "" + version);
            int versionCode = AppUtil.getVersionCode(activity.getApplicationContext());
            Log.d("versionCode", "" + versionCode);
            if (versionCode < version.code)
                activity.runOnUiThread(new UpdatePromptRunnable(VersionCheckThread.this, version));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
