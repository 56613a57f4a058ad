// Stand-in for Google Mobile Ads' NativeAd. The stand-in serves no creative, so its text and image
// assets are absent. Its impression and paid event are reported when a NativeAdView on screen
// registers it, and a tap on a registered asset view reports a click.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;

public class NativeAd {
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final MediaContent mediaContent;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionReported;
    private boolean destroyed;

    public NativeAd(ResponseInfo responseInfo, AdListener adListener, NativeAdOptions options) {
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        final VideoController videoController = new VideoController();
        videoController.mute(options == null || options.getVideoOptions() == null || options.getVideoOptions().getStartMuted());
        this.mediaContent = new MediaContent() {
            private Drawable mainImage;

            @Override
            public Drawable getMainImage() {
                return mainImage;
            }

            @Override
            public void setMainImage(Drawable drawable) {
                mainImage = drawable;
            }

            @Override
            public VideoController getVideoController() {
                return videoController;
            }
        };
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (destroyed || impressionReported) return;
        impressionReported = true;
        if (adListener != null) adListener.onAdImpression();
        // A fixed zero value, where the SDK reports the impression's value.
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD"));
    }

    void recordClick() {
        if (!destroyed && adListener != null) adListener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
