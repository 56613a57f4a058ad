// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinAdView (old API): a view that shows
// the ad rendered into it, or the next ad it loads from the SDK's ad service; a tap on it is a
// click on that ad.
package com.applovin.adview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {

    private AppLovinAdClickListener clickListener;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;
    private AppLovinAdSize size;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        this(AppLovinSdk.getInstance(context), size, context);
    }

    /**
     * The zone id is ignored in this stub, so the view loads like one made with no zone, while the
     * SDK's view loads ads for that zone.
     */
    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        this(AppLovinSdk.getInstance(context), size, context);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad != null && clickListener != null) {
                    clickListener.adClicked(ad);
                }
            }
        });
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void renderAd(AppLovinAd ad) {
        this.ad = ad;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                renderAd(ad);
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        ad = null;
        clickListener = null;
    }
}
