// Stand-in for AppLovin MAX's MaxNativeAdView: a frame holding the binder's layout. A loaded ad
// rendered into it reports its revenue once the view is on screen (attached to a window); a tap on
// its call-to-action button reports a click.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxNativeAdViewBinder binder;
    private Runnable onImpression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    public View getCallToActionButton() {
        return binder.callToActionButtonId == 0 ? null : findViewById(binder.callToActionButtonId);
    }

    void render(Runnable onImpression, Runnable onClick) {
        this.onImpression = onImpression;
        View callToAction = getCallToActionButton();
        if (callToAction != null) callToAction.setOnClickListener(v -> onClick.run());
        if (isAttachedToWindow()) mainHandler.post(this::recordImpression);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::recordImpression);
    }

    private void recordImpression() {
        Runnable impression = onImpression;
        if (impression != null && isAttachedToWindow()) {
            onImpression = null;
            impression.run();
        }
    }
}
