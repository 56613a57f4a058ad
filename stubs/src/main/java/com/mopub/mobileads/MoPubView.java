// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubView: a banner view. No ad server is here:
// loadAd fills it when an ad unit id is set, else fails; a tap on it is a click. Results go to the
// listener on the main thread.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;
    private String adUnitId;
    private boolean filled;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filled && listener != null) {
                    listener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                filled = true;
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        filled = false;
    }
}
