/*
 * Base Application of an app built on the engine. Its onCreate starts the app-op audit (AuditInfo)
 * on Android 11 and later.
 */
package com.lormeren.appengine;

import android.app.Application;

public class AppEngineApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AuditInfo(this, false).registerCallBack();
    }
}
