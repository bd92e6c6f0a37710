// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP over java.net.HttpURLConnection, so the JVM's proxy settings apply. send and download run
 * on their own thread and call back on the main thread; sendSync runs on the caller's thread.
 */
public class HttpUtils {
    private final int connTimeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** connTimeout in milliseconds, for connecting and for each read. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public HttpHandler send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                            final RequestCallBack<String> callBack) {
        final HttpHandler handler = new HttpHandler();
        // No onStart callback is made before the request runs, unlike in xUtils.
        new Thread(() -> {
            try {
                ResponseStream stream = sendSync(method, url, params);
                String result;
                try {
                    result = stream.readString();
                } finally {
                    stream.close();
                }
                post(handler, () -> callBack.onSuccess(new ResponseInfo<String>(result)));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        }, "HttpUtils send").start();
        return handler;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        return new ResponseStream(open(method, url, params));
    }

    /** Saves the body of a GET on url to the file at target, reporting progress with onLoading. */
    public HttpHandler download(final String url, final String target, final RequestCallBack<File> callBack) {
        final HttpHandler handler = new HttpHandler();
        new Thread(() -> {
            try {
                HttpURLConnection connection = open(HttpRequest.HttpMethod.GET, url, null);
                File file = new File(target);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    long total = connection.getContentLengthLong();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!handler.isCancelled() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        final long loaded = current;
                        // onLoading is posted after every buffer read, up to 8192 bytes each,
                        // rather than held back by the callback's rate as in xUtils.
                        post(handler, () -> callBack.onLoading(total, loaded, false));
                    }
                } finally {
                    connection.disconnect();
                }
                post(handler, () -> callBack.onSuccess(new ResponseInfo<File>(file)));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        }, "HttpUtils download").start();
        return handler;
    }

    /** Connects, sends the body entity if any, and fails on a status of 300 or more. */
    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(connTimeout);
            connection.setRequestMethod(method.name());
            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null) {
                connection.setDoOutput(true);
                Header contentType = entity.getContentType();
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                String message = code + " " + connection.getResponseMessage();
                connection.disconnect();
                throw new HttpException(message);
            }
            return connection;
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new HttpException(e);
        }
    }

    private void fail(HttpHandler handler, RequestCallBack<?> callBack, Exception e) {
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        post(handler, () -> callBack.onFailure(error, error.getMessage()));
    }

    private void post(final HttpHandler handler, final Runnable callback) {
        mainHandler.post(() -> {
            if (!handler.isCancelled()) {
                callback.run();
            }
        });
    }
}
