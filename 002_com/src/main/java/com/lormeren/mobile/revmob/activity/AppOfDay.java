package com.lormeren.mobile.revmob.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lormeren.mobile.revmob.GLog;
import com.lormeren.mobile.revmob.ane.ExtensionContext;
import com.revmob.RevMobAdsListener;

/**
 * The activity that the openLink function starts: it opens the RevMob ad link (the app of the day)
 * through the session that startRevmob keeps on the extension context, and finishes.
 */
public class AppOfDay extends Activity {

    private static final String TAG = AppOfDay.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.d(TAG, "AppOfDay opened");

        ExtensionContext ctx = ExtensionContext.ctx;
        if (ctx == null || ctx.revmob == null) {
            GLog.i(TAG, "RevMob is not started");
        } else {
            GLog.d(TAG, "Opening RevMob ad link");
            ctx.revmob.openAdLink(this, new RevMobAdsListener() {
                @Override
                public void onRevMobAdReceived() {
                    GLog.d(TAG, "RevMob ad link received");
                }

                @Override
                public void onRevMobAdDisplayed() {
                    GLog.d(TAG, "RevMob ad link displayed");
                }
            });
        }

        GLog.d(TAG, "Finishing AppOfDay");
        finish();
    }
}
