/*
 * Runs one Request on a background thread with HttpURLConnection and hands the Response to the
 * caller on the main thread. A failure before any answer gives status 0 and a ResponseError
 * (TIMEOUT for a socket timeout, GENERIC_ERROR otherwise); an HTTP error answer (400 and up) keeps
 * its status and body and carries a GENERIC_ERROR too. With timeoutInSec, a caller that has
 * had no answer after that many seconds gets a TIMEOUT response, and the late answer is dropped.
 * The body is handed over as received, whether or not hasDataEncrypted is set.
 */
package com.lormeren.appengine.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * execute arms an optional main-thread timer, then queues load on a shared pool of daemon threads.
 * load opens the connection from the Request's method, URL, timeouts and headers, writes any body,
 * and turns the status and stream into a Response through read. The timer and the finished load
 * both post to the main thread and race on one flag, so the caller gets whichever arrives first.
 */
public class UrlLoader {

    /**
     * Shared by all loaders: idle threads are reused, new ones are made as needed, and because
     * they are daemons they do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "UrlLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Request request;
    /**
     * Null means no caller-side deadline; only the connection's own timeouts apply.
     */
    private final Integer timeoutInSec;
    private boolean hasDataEncrypted = false;

    public UrlLoader(Request request) {
        this(request, null);
    }

    public UrlLoader(Request request, Integer timeoutInSec) {
        this.request = request;
        this.timeoutInSec = timeoutInSec;
    }

    public boolean getHasDataEncrypted() {
        return hasDataEncrypted;
    }

    public void setHasDataEncrypted(boolean hasDataEncrypted) {
        this.hasDataEncrypted = hasDataEncrypted;
    }

    public void execute(final Response.Caller caller) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The first of the timer and the result to set this flag is delivered; the other finds it
        // set and is dropped.
        final AtomicBoolean answered = new AtomicBoolean(false);

        // Armed before the load is queued, so the deadline counts from this call, including time
        // spent waiting for a thread.
        if (timeoutInSec != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (answered.compareAndSet(false, true)) {
                        // Example: with timeoutInSec 5 and an answer at 7 s, the caller gets this
                        // response at 5 s and the real response is dropped.
                        caller.onResponse(new Response(0, null, new Response.ResponseError(Response.ResponseErrorStatus.TIMEOUT, "No answer after " + timeoutInSec + " s")));
                    }
                }
            }, timeoutInSec * 1000L);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // load catches every Exception into a Response, so a result is posted even when
                // such a failure occurs.
                final Response response = load();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answered.compareAndSet(false, true)) {
                            caller.onResponse(response);
                        }
                    }
                });
            }
        });
    }

    private Response load() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getBodyData() != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they held.
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.getBodyData().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which may be null and then
            // leaves the body null. Example: a 404 gives status 404, the error page's text and
            // GENERIC_ERROR "HTTP status 404".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            Response.ResponseError error = status < 400 ? null : new Response.ResponseError(Response.ResponseErrorStatus.GENERIC_ERROR, "HTTP status " + status);
            return new Response(status, in == null ? null : read(in), error);
        } catch (SocketTimeoutException e) {
            return new Response(0, null, new Response.ResponseError(Response.ResponseErrorStatus.TIMEOUT, e.getMessage()));
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            return new Response(0, null, new Response.ResponseError(Response.ResponseErrorStatus.GENERIC_ERROR, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        // The body is decoded as UTF-8 only once all bytes are in, so no character is split across
        // reads.
        return bytes.toString("UTF-8");
    }
}
