// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.http;

/** A running request; once cancelled, its callback is no longer called. */
public class HttpHandler {
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
