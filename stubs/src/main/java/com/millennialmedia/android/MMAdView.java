// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.MMAdView: an inline ad.
// No ad server is here: getAd fills it, once the SDK is initialized and an apid and request are
// set, else fails; a tap on the view is reported. Results go to the listener on the main thread.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RequestListener listener;
    private MMRequest request;
    private String apid;
    private int adWidth;
    private int adHeight;
    private boolean filled;

    public MMAdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filled && listener != null) {
                    listener.onSingleTap(MMAdView.this);
                }
            }
        });
    }

    public void setWidth(int width) {
        adWidth = width;
    }

    public void setHeight(int height) {
        adHeight = height;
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

    public void getAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!MMSDK.isInitialized() || request == null || apid == null || apid.isEmpty()) {
                    listener.requestFailed(MMAdView.this, new MMException("not initialized, or no apid or request"));
                    return;
                }
                filled = true;
                listener.requestCompleted(MMAdView.this);
            }
        });
    }
}
