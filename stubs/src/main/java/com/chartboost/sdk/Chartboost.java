// Stand-in for the Chartboost SDK's com.chartboost.sdk.Chartboost. No ad server is here: once a
// session is started with an app id and signature, caching a location caches an interstitial, and
// showing it displays it and the user closes it. Results go to the delegate on the main thread.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.privacy.model.GDPR;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static final Set<String> cached = new HashSet<String>();
    private static ChartboostDelegate delegate;
    private static boolean started;
    private static GDPR gdprConsent;

    public static void addDataUseConsent(Context context, GDPR consent) {
        gdprConsent = consent;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (activity == null) {
            throw new NullPointerException("Chartboost needs an activity");
        }
        if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
            throw new IllegalStateException("Chartboost needs an app id and signature");
        }
        started = true;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                    }
                    return;
                }
                // Any location is cached at once here with no download, where the real SDK fetches
                // an ad and can fail.
                cached.add(location);
                if (delegate != null) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                // In this stub a show with no delegate set does nothing and leaves the ad cached,
                // and a shown ad is dismissed at once; the real SDK displays the ad and reports
                // didCloseInterstitial when the user closes it.
                if (!cached.remove(location)) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                delegate.didDisplayInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }
}
