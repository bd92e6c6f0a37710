// Stand-in for the cloud push SDK, written for this project from the calls its code makes.
// Push can't be had here and this build keeps push registration off.
package com.alibaba.sdk.android.push;

/** The push channel's connection. */
public interface PushControlService {

    interface ConnectionChangeListener {
        void onConnect();

        void onDisconnect(String errorCode, String errorMessage);
    }

    boolean isConnected();

    void reconnect();

    void reset();
}
