// Stand-in for Google Mobile Ads' VideoController: the mute state of an ad's video.
package com.google.android.gms.ads;

public final class VideoController {
    private boolean muted;

    public void mute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
