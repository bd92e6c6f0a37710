// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.http;

/** A finished request's result: the response text, or the downloaded file. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
