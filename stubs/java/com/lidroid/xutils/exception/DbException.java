// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.exception;

/** Thrown when a DbUtils operation fails. */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(cause);
    }
}
