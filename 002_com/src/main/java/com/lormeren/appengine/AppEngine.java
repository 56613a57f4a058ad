/*
 * The engine of the Unity generation: one per process, made by create(Application) and registered
 * by the application as its activity lifecycle callbacks. It keeps the application and the current
 * activity, and starts the services around the plug-ins: the intranet check, the advertising id,
 * Firebase remote config and token, and, from setupWithPlugins, the app configuration and the
 * remote attributes. The plug-ins are kept in order of initialization priority (highest first) and
 * set up, in that order, when the app configuration posts
 * AppEngineInternalEvent_AppConfigurationAvailable. executeTrigger hands a trigger and its data to
 * every plug-in whose default or configured triggers name it. When the last started activity
 * stops, the plug-ins hear applicationDidEnterBackground; when an activity starts again,
 * applicationDidBecomeActive. In a Unity app, AppEngineInternalEvent_UnityAppReady is posted once,
 * when the first activity is resumed.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.RemoteAttributes;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.firebaseremoteconfig.FirebaseRemoteConfigImpl;
import com.lormeren.appengine.firebasetoken.ManagerLogTokenFirebase;
import com.lormeren.appengine.http.Reachability;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.installid.ManagerAppLovinUserId;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.privacymanager.PrivacyFlowController;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * create must run before instance() returns anything but null, and setupWithPlugins must run
 * before triggers or lifecycle callbacks can reach a plug-in, because the plug-in list is empty
 * until then. The advertising id is written by a background thread and read through a volatile
 * field. Trigger routing is worked out anew on each call from a plug-in's default triggers plus
 * those the configuration gives it. The lifecycle callbacks share one started-activity count,
 * which decides when plug-ins get the background and foreground calls.
 */
public class AppEngine implements Application.ActivityLifecycleCallbacks, IEventObserver {

    /**
     * Replaced by each create call; null before the first.
     */
    private static AppEngine instance;

    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    private final Application application;
    private final FirebaseRemoteConfigImpl firebaseRemoteConfig;
    /**
     * Set by the lookup thread started in the constructor; it stays null if the lookup fails, and
     * getAdvertisingId then gives an empty string.
     */
    private volatile String advertisingId;
    /**
     * The last activity created, started or resumed; stops do not clear it.
     */
    private Activity activity;
    private List<IPlugin> plugins = new ArrayList<>();
    /**
     * Null until setupWithPlugins; while it is null, handlesTrigger uses default triggers only.
     */
    private AppConfiguration appConfiguration;
    private RemoteAttributes remoteAttributes;
    private final PrivacyFlowController privacyFlowController;
    /**
     * When true, isIntranet is true whatever Reachability found.
     */
    private boolean vpnRemote = false;
    /**
     * Activities started and not yet stopped.
     */
    private int startedActivities = 0;
    /**
     * Set only when the started count falls to zero, so the first launch is not reported as a
     * return to the foreground.
     */
    private boolean inBackground = false;
    private boolean unityAppReadyPosted = false;

    public static void create(Application application) {
        instance = new AppEngine(application);
    }

    public static AppEngine instance() {
        return instance;
    }

    private AppEngine(Application application) {
        this.application = application;
        Reachability.check();
        loadAdvertisingId();
        firebaseRemoteConfig = new FirebaseRemoteConfigImpl();
        firebaseRemoteConfig.init();
        ManagerLogTokenFirebase.INSTANCE.infoTokenLogger();
        privacyFlowController = new PrivacyFlowController();
    }

    private void loadAdvertisingId() {
        // The lookup blocks, and AdvertisingIdClient refuses to run on the main thread, so it runs
        // on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
                } catch (Exception e) {
                    logger.error(e, "Could not read the advertising id");
                }
            }
        }).start();
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setupWithPlugins(RegisteredPlugins registeredPlugins) {
        // Copied so that sorting leaves the registered list as it was.
        plugins = new ArrayList<>(registeredPlugins.getRegisteredPlugins());
        // Comparing b before a sorts descending: priorities 1, 5, 3 become 5, 3, 1. The sort is
        // stable, so ties keep registration order.
        Collections.sort(plugins, new Comparator<IPlugin>() {
            @Override
            public int compare(IPlugin a, IPlugin b) {
                return Integer.compare(b.getInitializationPriority(), a.getInitializationPriority());
            }
        });

        // Registered before the configuration is made, so its availability event has a listener.
        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationAvailable", this);
        appConfiguration = new AppConfiguration();
        remoteAttributes = new RemoteAttributes();
        // The privacy flow starts here, not in the constructor that built it.
        privacyFlowController.start();
    }

    @Override
    public void notifyEvent(Event event) {
        // The same event type from any sender other than the current AppConfiguration is ignored.
        if ("AppEngineInternalEvent_AppConfigurationAvailable".equals(event.getType()) && event.getSender() == appConfiguration) {
            // Removed first so the plug-ins are set up only once even if the event comes again.
            // The dispatcher walks a copy of its observers, so removing this observer during
            // notification is allowed.
            EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationAvailable", this);
            for (IPlugin plugin : plugins) {
                logger.debug("Setting up plugin %s %s (%s)", plugin.getName(), plugin.getVersion(), plugin.getBuildNumber());
                plugin.setup(appConfiguration);
            }
        }
    }

    /**
     * Runs on the caller's thread; every matching plug-in gets a fresh Trigger and the same data
     * map.
     */
    public void executeTrigger(String triggerName, Map<String, Object> data) {
        for (IPlugin plugin : plugins) {
            if (handlesTrigger(plugin, triggerName)) {
                plugin.act(new Trigger(triggerName), data);
            }
        }
    }

    /**
     * Matches case-insensitively over default and configured triggers together: "Purchase" reaches
     * a plug-in that lists "purchase".
     */
    private boolean handlesTrigger(IPlugin plugin, String triggerName) {
        List<Trigger> triggers = new ArrayList<Trigger>(plugin.getDefaultTriggers());
        if (appConfiguration != null) {
            triggers.addAll(appConfiguration.configForPlugin(plugin.getIdentifier(), plugin.isInitializedBeforeRemoteConfig()).getTriggers());
        }
        for (Trigger trigger : triggers) {
            if (triggerName.equalsIgnoreCase(trigger.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive identifier match; the first hit in priority order wins, and the result
     * is null if none matches or setup has not run.
     */
    public IPlugin getPluginWithIdentifier(String identifier) {
        for (IPlugin plugin : plugins) {
            if (plugin.getIdentifier().equals(identifier)) {
                return plugin;
            }
        }
        return null;
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public PrivacyFlowController getPrivacyFlowController() {
        return privacyFlowController;
    }

    public RemoteAttributes getRemoteAttributes() {
        return remoteAttributes;
    }

    public String getStringRemoteConfig(String key) {
        FirebaseRemoteConfigValue value = firebaseRemoteConfig.getValue(key);
        // Null when the remote config gives no value object for the key.
        return value == null ? null : value.asString();
    }

    public String getAdvertisingId() {
        return advertisingId == null ? "" : advertisingId;
    }

    public String getAppLovinUserId() {
        return ManagerAppLovinUserId.INSTANCE.getAppLovinId();
    }

    public boolean isIntranet() {
        // True if either the flag from setVpnRemote or Reachability's background ping says so.
        return vpnRemote || Reachability.isIntranet();
    }

    public void setVpnRemote(boolean vpnRemote) {
        this.vpnRemote = vpnRemote;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.activity = activity;
        // Example: A starts (1), B starts (2), A stops (1), B stops (0, background), B starts (1,
        // active again).
        startedActivities++;
        if (startedActivities == 1 && inBackground) {
            inBackground = false;
            for (IPlugin plugin : plugins) {
                plugin.applicationDidBecomeActive(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
        if (!unityAppReadyPosted && ApplicationInfo.getInstance().isUnityApp()) {
            unityAppReadyPosted = true;
            EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_UnityAppReady", this);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Plug-ins get the activity that stopped last.
        if (startedActivities == 0) {
            inBackground = true;
            for (IPlugin plugin : plugins) {
                plugin.applicationDidEnterBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
