/*
 * Checks how TrackedUrlLoader classifies failed loads: a socket that accepts connections but never
 * replies gives TIMEOUT, and an HTTP error answer gives ERROR. Each test passes success and error
 * callbacks that return Unit.INSTANCE. It then waits on the main looper for the error callback and
 * checks that the loader's metrics hold the same status.
 */
package com.lormeren.appengine.http;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.Wait;
import com.lormeren.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TrackedUrlLoaderTest {

    @Test
    public void aServerThatNeverAnswersIsReportedAsTimeout() throws Exception {
        // Bound to loopback with a backlog of 1 and never accepted: the connection still
        // completes, but nothing is ever written back, so only the read timeout can end the
        // request.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Request request = new Request(HttpMethod.GET, "http://127.0.0.1:" + silent.getLocalPort() + "/config");
            // A 300 ms read timeout keeps the wait far below Wait's 10 s limit.
            request.setReadTimeout(300);
            TrackedUrlLoader loader = new TrackedUrlLoader(request, null);
            final LoadStatus[] failure = {null};
            loader.execute(String.class, body -> Unit.INSTANCE, error -> {
                failure[0] = error.getStatus();
                return Unit.INSTANCE;
            });

            Wait.until(() -> failure[0] != null);
            assertEquals(LoadStatus.TIMEOUT, failure[0]);
            assertEquals(LoadStatus.TIMEOUT, loader.getMetrics().getStatus());
        }
    }

    @Test
    public void anHttpErrorAnswerIsAFailureWithItsStatusInTheMetrics() throws Exception {
        StandInServer server = new StandInServer().start(0);
        try {
            // No path is served for this URL, so the server's answer is an HTTP error rather than
            // a body.
            TrackedUrlLoader loader = new TrackedUrlLoader(new Request(HttpMethod.GET, server.getUrl() + "/regulation/2/none"), null);
            final LoadStatus[] failure = {null};
            loader.execute(String.class, body -> Unit.INSTANCE, error -> {
                failure[0] = error.getStatus();
                return Unit.INSTANCE;
            });

            Wait.until(() -> failure[0] != null);
            assertEquals(LoadStatus.ERROR, failure[0]);
            assertEquals(LoadStatus.ERROR, loader.getMetrics().getStatus());
        } finally {
            server.stop();
        }
    }
}
