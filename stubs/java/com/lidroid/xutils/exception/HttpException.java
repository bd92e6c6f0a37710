// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.exception;

/** Thrown or reported when an HttpUtils request fails. */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
