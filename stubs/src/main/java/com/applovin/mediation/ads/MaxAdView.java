// Stand-in for AppLovin MAX's banner MaxAdView. A load answers on the main thread through the
// MaxAdViewAdListener: an empty ad unit id fails as an invalid request, any other loads. A loaded
// banner reports its revenue once it is on screen (attached to a window), and a tap on it reports
// a click.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdViewConfiguration configuration;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean revenueReported;
    private boolean destroyed;

    public MaxAdView(String adUnitId) {
        this(adUnitId, MaxAdViewConfiguration.builder().build());
    }

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(applicationContext());
        this.adUnitId = adUnitId;
        this.configuration = configuration;
    }

    // The banner is built without a context, as the SDK does after its initialization: the
    // application's context serves.
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to build the banner in", e);
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdViewConfiguration getConfiguration() {
        return configuration;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Extras are only stored in this stub and never change a load, while the SDK reads some of
     * them, such as the adaptive banner flag.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    /**
     * Every nonempty ad unit id loads in this stub without any network request, while the SDK's
     * loads go out to its ad networks and can fail for lack of a fill.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.invalidRequest());
                return;
            }
            loadedAd = MaxAd.of(MaxAdFormat.BANNER, adUnitId);
            revenueReported = false;
            if (listener != null) listener.onAdLoaded(loadedAd);
            if (isAttachedToWindow()) reportRevenue();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::reportRevenue);
    }

    private void reportRevenue() {
        if (destroyed || loadedAd == null || revenueReported || !isAttachedToWindow()) return;
        revenueReported = true;
        if (revenueListener != null) revenueListener.onAdRevenuePaid(loadedAd);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!destroyed && loadedAd != null && listener != null) listener.onAdClicked(loadedAd);
        return true;
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
