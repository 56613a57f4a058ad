// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinSdk: the SDK of the app, one a process,
// its settings and its ad service. initialize reports on the main thread, as the SDK does.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized();
                }
            }
        });
    }

    /**
     * The debugger is a screen of the SDK; here it only tells that it was asked for.
     */
    public void showMediationDebugger() {
        android.util.Log.i("AppLovinSdk", "Mediation debugger requested");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
