// Stand-in for the cloud push SDK, written for this project from the calls its code makes.
// Push can't be had here and this build keeps push registration off.
package com.alibaba.sdk.android.push;

/** The outcome of a push service request. */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
