// Stand-in for the Vungle SDK's (3.x) com.vungle.publisher.VunglePub. No ad service is here: init
// with an app id caches one ad, which playAd plays to its end; an empty app id caches nothing.
// The events go to the listeners through the main thread's queue, after the call that caused them.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {

    /**
     * Every play reports this fixed 15 seconds as both the watched and the total time, where
     * Vungle reports the video's real lengths.
     */
    private static final int VIDEO_MILLIS = 15000;
    private static VunglePub instance;

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean adPlayable;

    public static synchronized VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void init(Context context, final String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    for (EventListener listener : listeners()) {
                        listener.onAdUnavailable("no app id");
                    }
                } else if (!adPlayable) {
                    adPlayable = true;
                    for (EventListener listener : listeners()) {
                        listener.onAdPlayableChanged(true);
                    }
                }
            }
        });
    }

    public void setEventListeners(EventListener... eventListeners) {
        synchronized (listeners) {
            listeners.clear();
            for (EventListener listener : eventListeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeEventListeners(EventListener... eventListeners) {
        synchronized (listeners) {
            for (EventListener listener : eventListeners) {
                listeners.remove(listener);
            }
        }
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    /**
     * The config is ignored in this stub, whereas Vungle applies its incentivized and sound
     * options to the play.
     */
    public void playAd(AdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!adPlayable) {
                    for (EventListener listener : listeners()) {
                        listener.onAdUnavailable("no ad cached");
                    }
                    return;
                }
                adPlayable = false;
                for (EventListener listener : listeners()) {
                    listener.onAdPlayableChanged(false);
                    listener.onAdStart();
                    listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                    listener.onAdEnd(true);
                }
            }
        });
    }

    /**
     * Both are empty in this stub; Vungle's SDK expects them from the activity's own onPause and
     * onResume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    private List<EventListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<EventListener>(listeners);
        }
    }
}
