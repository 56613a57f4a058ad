// Stand-in for Google Mobile Ads' banner AdView. A load answers on the main thread through the
// AdListener: an empty ad unit id fails as an invalid request, any other loads. A loaded banner
// reports its impression and paid event once it is on screen (attached to a window), and a tap on
// it reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean impressionReported;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Always null here, while the SDK's version names the adapter class that loaded the ad.
     */
    public String getMediationAdapterClassName() {
        return null;
    }

    /**
     * Always false here, while the SDK's version tells whether the loaded banner is collapsible.
     */
    public boolean isCollapsible() {
        return false;
    }

    /**
     * The request's contents are ignored here.
     */
    public void loadAd(AdRequest adRequest) {
        mainHandler.post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                loaded = false;
                if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.invalidRequest());
                return;
            }
            responseInfo = new ResponseInfo(null);
            loaded = true;
            impressionReported = false;
            if (adListener != null) adListener.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::reportImpression);
    }

    private void reportImpression() {
        if (destroyed || !loaded || impressionReported || !isAttachedToWindow()) return;
        impressionReported = true;
        if (adListener != null) adListener.onAdImpression();
        // A fixed zero value, where the SDK reports the impression's value.
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD"));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (loaded && !destroyed && adListener != null) adListener.onAdClicked();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }

    /**
     * Both do nothing here, while the SDK's versions pause and resume the ad's processing.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        loaded = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
