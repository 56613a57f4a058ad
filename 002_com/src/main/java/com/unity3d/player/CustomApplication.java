/*
 * Starts the app engine when the Android process starts. onCreate logs and calls DexBridge, then
 * hands off to a static method. That method creates the AppEngine singleton, hooks it to activity
 * lifecycle events, configures the application key, registers ad and analytics plugins, and starts
 * an ANR watchdog. AppEngine.instance() is used only after AppEngine.create has run.
 */
package com.unity3d.player;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.smartads.SmartAdsPlugin;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends AppEngineApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/CustomApplication;->onCreate()V");
        // DexBridge is called before any engine setup in the static method runs.
        DexBridge.appClassOnCreateBefore(this);
        safedk_CustomApplication_onCreate_a619c9af4a11fe6caa10fa3e47d0facc(this);
    }

    public static void safedk_CustomApplication_onCreate_a619c9af4a11fe6caa10fa3e47d0facc(
            final CustomApplication customApplication) {
        AppEngine.create(customApplication);
        // Registering inside Application.onCreate lets the engine receive callbacks for every
        // activity, including the first one launched.
        customApplication
                .registerActivityLifecycleCallbacks(AppEngine.instance());
        final ApplicationInfo zaubaInformation = ApplicationInfo.getInstance();
        // Application key placeholder (32 bytes)
        zaubaInformation.configApplicationKey(new byte[32]);

        final List<IPlugin> plugins = new ArrayList<>();
        plugins.add(new SmartAdsPlugin(R.id.ad_container,
                R.id.native_ad_container));
        plugins.add(new AnalyticsBrokerPlugin());

        final RegisteredPlugins registeredPlugins = new RegisteredPlugins();
        registeredPlugins.setRegisteredPlugins(plugins);
        // Setup runs only after the key is configured and the plugin list is complete.
        AppEngine.instance().setupWithPlugins(registeredPlugins);

        // The watchdog skips stalls while a debugger is attached and reports only the main
        // thread's stack; start() begins monitoring.
        new ANRWatchDog().setIgnoreDebugger(true).setReportMainThreadOnly()
                .setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                    }
                }).start();
    }
}
