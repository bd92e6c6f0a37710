// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils;

import android.app.Activity;

/** The code binds its views by hand, so there is nothing to inject. */
public class ViewUtils {
    public static void inject(Activity activity) {
    }
}
