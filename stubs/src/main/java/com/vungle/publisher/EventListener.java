// Stand-in for the Vungle SDK's (3.x) com.vungle.publisher.EventListener: what the SDK reports
// about its ad.
package com.vungle.publisher;

public interface EventListener {

    void onAdEnd(boolean wasSuccessfulView);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
