// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.MMInterstitial. No ad
// server is here: fetch caches one ad, once the SDK is initialized and an apid and request are set,
// else fails; display shows it in an overlay, which the user closes straight away. Results go to the
// listener on the main thread.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RequestListener listener;
    private MMRequest request;
    private String apid;
    private boolean available;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void fetch() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!MMSDK.isInitialized() || request == null || apid == null || apid.isEmpty()) {
                    listener.requestFailed(MMInterstitial.this, new MMException("not initialized, or no apid or request"));
                    return;
                }
                available = true;
                listener.requestCompleted(MMInterstitial.this);
            }
        });
    }

    public boolean isAdAvailable() {
        return available;
    }

    public void display() throws MMException {
        if (!available) {
            throw new MMException("no ad available");
        }
        available = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.MMAdOverlayLaunched(MMInterstitial.this);
                    listener.MMAdOverlayClosed(MMInterstitial.this);
                }
            }
        });
    }
}
