// Stand-in for the Facebook SDK's graph request (com.facebook.GraphRequest).
// No Facebook service is reachable from this build: every sign-in, share and graph call answers
// through its callback, on the main thread, with an error saying so.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(null, new FacebookRequestError("Facebook service not available")));
                }
            }
        });
    }
}
