// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The body of a response received on the caller's thread; close() ends the connection. */
public class ResponseStream {
    private final HttpURLConnection connection;

    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** The whole body as text, in the response's charset (UTF-8 when it names none). */
    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        String charset = "UTF-8";
        String contentType = connection.getContentType();
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        return out.toString(charset);
    }

    public void close() throws IOException {
        try {
            connection.getInputStream().close();
        } finally {
            connection.disconnect();
        }
    }
}
