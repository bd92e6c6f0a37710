// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.util;

import android.util.Log;

/** Writes log lines under the tag "LogUtils". */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void i(String content) {
        Log.i(TAG, content);
    }

    public static void e(String content) {
        Log.e(TAG, content);
    }
}
