// Stand-in for the Facebook SDK's token tracker (com.facebook.AccessTokenTracker). The token only
// changes through a sign-in, which this build cannot reach, so no change is ever reported.
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
