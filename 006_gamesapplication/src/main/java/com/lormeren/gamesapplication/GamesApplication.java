/*
 * Tracks whether the app as a whole is in the foreground by watching activity lifecycle callbacks,
 * and keeps a list of live activities so app code can launch activities for results from the most
 * recently created one. onCreate installs this class as the uncaught exception handler, sets up
 * Crashlytics and the logger, then registers for lifecycle callbacks. A resume marks the app
 * foreground at once. A pause starts a timer that reports background only if no activity has
 * resumed by the time it fires. The foreground, paused and timer state is static and is guarded by
 * synchronizing on the application instance.
 */
package com.lormeren.gamesapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;
import com.lormeren.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GamesApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate and cleared in onTerminate; instance() throws while it is null.
     */
    private static GamesApplication instance = null;
    /**
     * foreground is true from a resume until a pause timer fires with no resume in between; paused
     * follows whichever of resume or pause came last.
     */
    private static boolean foreground = false, paused = true;
    /**
     * Activities in creation order, added in onActivityCreated and removed in onActivityDestroyed;
     * the last entry is treated as the current activity.
     */
    private static List<Activity> callbacks = new ArrayList<>();
    private static Timer pauseTimer;
    private static final int CHECK_DELAY = 3000;
    /**
     * One-shot flag: when it is set, the next pause schedules no background check and clears the
     * flag, so that pause never reports background.
     */
    private static boolean isSpecialCase = false;
    /**
     * The handler that was installed before onCreate; uncaught exceptions are passed on to it
     * after optional printing.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public interface AppStateListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    public static GamesApplication instance() {
        if (instance == null)
            throw new RuntimeException(
                    "You MUST extend your application from GamesApplication. Remember to setup in the Manifest xml. \n" +
                            "If your application MUST extend Application class from other third part class, create an instance and call the " +
                            "public methods of GamesApplication in the used implementation."
            );
        return instance;
    }

    /**
     * Affects only the next onActivityPaused call, letting one pause go by without being counted
     * as leaving the app.
     */
    public static void setSpecialCase() {
        isSpecialCase = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Saving the previous handler before replacing it lets uncaughtException chain to it, so
        // default crash handling still runs.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Fabric.with(this, new Crashlytics());
        // instance is set before the callbacks are registered, so instance() already works inside
        // any lifecycle callback.
        instance = this;
        Logger.create(getApplicationContext(), GamesApplicationInformationHelper.getLibName());
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        instance = null;
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The trace is printed only when Logger reports debug mode; in every case the exception
        // then goes on to the saved handler if there is one.
        if (Logger.isApplicationInDebugMode(this))
            System.out.println(thread.getName() + "\n" + ex.getMessage() + "\n" +  Log.getStackTraceString(ex));
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * Hooks for subclasses: the foreground one runs from onActivityResumed, the background one on
     * the timer's thread; exceptions they throw are caught and printed.
     */
    protected void onBecameForeground() {}

    protected void onBecameBackground() {}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        GamesApplicationInformationHelper.instance().log(
                String.format("(%s) onActivityCreated: %s", getClass().getName(), activity.getLocalClassName())
        );

        synchronized (this) {
            callbacks.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        GamesApplicationInformationHelper.instance().log(
                String.format("(%s) onActivityDestroyed: %s", getClass().getName(), activity.getLocalClassName())
        );

        synchronized (this) {
            callbacks.remove(activity);
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        synchronized (this) {
            GamesApplicationInformationHelper.instance().log(
                    String.format("(%s) onActivityResumed: %s", getClass().getName(), activity.getLocalClassName())
            );
            // Any resume cancels a pending background check, so moving from one activity to
            // another (pause A, then resume B within the delay) never reports background.
            paused = false;
            // wasBackground is true only on the first resume at startup or after a background
            // report, so foreground notifications fire once per transition.
            boolean wasBackground = !foreground;
            foreground = true;

            if (pauseTimer != null) {
                pauseTimer.cancel();
                pauseTimer = null;
            }

            GamesApplicationInformationHelper.instance().log(
                    String.format("(%s) onActivityResumed: %s, wasBackground: %s", getClass().getName(), activity.getLocalClassName(), wasBackground)
            );

            if (wasBackground) {
                try {
                    onBecameForeground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Listener activities are notified on the calling thread, each in its own try, so
                // one failing listener does not stop the rest.
                for (Activity a : callbacks) {
                    try {
                        if (a instanceof AppStateListener)
                            ((AppStateListener) a).onBecameForeground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        synchronized (this) {
            GamesApplicationInformationHelper.instance().log(
                    String.format("(%s) onActivityPaused: %s", getClass().getName(), activity.getLocalClassName())
            );
            paused = true;

            // Cancelling first replaces any earlier pending check, so two timers cannot both fire
            // for back-to-back pauses.
            if (pauseTimer != null)
                pauseTimer.cancel();

            // Only report going to background if no activity resumes within CHECK_DELAY
            if (!isSpecialCase) {
                // Example: a pause at t=0 schedules a check at t=3000 ms; a resume at t=500
                // cancels it; if none comes, at t=3000 paused is still true and foreground becomes
                // false.
                pauseTimer = new Timer();
                pauseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (GamesApplication.this) {
                            GamesApplicationInformationHelper.instance().log(
                                    String.format("(%s) onActivityPaused: %s, foreground: %s, paused: %s", getClass().getName(), activity.getLocalClassName(), foreground, paused)
                            );

                            // Both flags are rechecked under the lock because a resume may have
                            // run after the timer was scheduled but before it fired.
                            if (foreground && paused) {
                                foreground = false;
                                try {
                                    onBecameBackground();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                for (final Activity a : callbacks) {
                                    // This code runs on the Timer's own thread, so each listener
                                    // notification is posted to its activity's UI thread instead.
                                    a.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (GamesApplication.this) {
                                                try {
                                                    if (a instanceof AppStateListener)
                                                        ((AppStateListener) a).onBecameBackground();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    }
                }, CHECK_DELAY);
            } else {
                // Consuming the flag here means the following pause schedules a timer as usual.
                isSpecialCase = false;
            }


        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        GamesApplicationInformationHelper.instance().log(
                String.format("(%s) onActivityStarted: %s", getClass().getName(), activity.getLocalClassName())
        );
    }

    @Override
    public void onActivityStopped(Activity activity) {
        GamesApplicationInformationHelper.instance().log(
                String.format("(%s) onActivityStopped: %s", getClass().getName(), activity.getLocalClassName())
        );
    }

    /**
     * True only when no pause has come since the last resume and the given activity is the most
     * recently created one still alive; false when the list is empty.
     */
    public boolean isActivityRunning(Activity activity) {
        boolean isRunning = false;

        if (callbacks.size() > 0) {
            Activity last = callbacks.get(callbacks.size() - 1);
            isRunning = (!paused && last == activity);
        }

        GamesApplicationInformationHelper.instance().log(
                String.format("(%s) isActivityRunning: %s (%s)", getClass().getName(), isRunning, activity.getLocalClassName())
        );

        return isRunning;
    }

    public boolean isForeground(){
        return foreground;
    }

    public void startActivityForResult(Intent intent, int requestCode){
        synchronized (this) {
            // Delegates to the most recently created live activity, so the result is delivered
            // there; with an empty list get(-1) throws IndexOutOfBoundsException.
            callbacks.get(callbacks.size() - 1).startActivityForResult(intent, requestCode);
        }
    }

    public boolean startIntentSenderForResult(IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
        synchronized (this) {
            try {
                // Uses the same target activity as startActivityForResult; returns false when the
                // sender cannot be sent and true otherwise.
                callbacks.get(callbacks.size() - 1).startIntentSenderForResult(intent, requestCode,
                        fillInIntent, flagsMask, flagsValues, extraFlags);
                return true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
