// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils;

import android.content.Context;

/** Only created by the code, never asked to load an image. */
public class BitmapUtils {
    public BitmapUtils(Context context) {
    }
}
