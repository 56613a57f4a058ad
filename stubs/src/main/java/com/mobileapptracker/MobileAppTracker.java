// Stand-in for the MobileAppTracking SDK's tracker (com.mobileapptracker.MobileAppTracker): keeps the
// values it is given and logs each measured session; nothing is sent.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private final String advertiserId;
    private String androidId;
    private boolean existingUser;
    private String referralSource;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /**
     * The context and conversion key are ignored in this stub; the MobileAppTracking SDK takes
     * both to set up its tracker.
     */
    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker(advertiserId);
        }
        return instance;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setReferralSources(Activity activity) {
        this.referralSource = activity.getCallingPackage();
    }

    public void measureSession() {
        Log.d(TAG, "session advertiser=" + advertiserId + " androidId=" + androidId
                + " existingUser=" + existingUser + " referral=" + referralSource);
    }
}
