// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.RequestListener: what
// the SDK reports about an ad.
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayLaunched(MMAd mmAd);

    void MMAdOverlayClosed(MMAd mmAd);

    void MMAdRequestIsCaching(MMAd mmAd);

    void requestCompleted(MMAd mmAd);

    void requestFailed(MMAd mmAd, MMException e);

    void onSingleTap(MMAd mmAd);
}
