package com.lormeren.mobile.revmob.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lormeren.mobile.revmob.GLog;

/**
 * The activity that the openLink function starts.
 */
public class AppOfDay extends Activity {

    private static final String TAG = AppOfDay.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.d(TAG, "AppOfDay opened");
    }
}
