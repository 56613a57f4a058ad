/*
 * Provides a process-wide publish and subscribe hub. Listeners register under an event name
 * string, and post delivers that name and an optional userInfo map to each listener registered for
 * it, in registration order. All state lives in one static map from event name to listener list,
 * so registrations are shared by all callers and stay until they are unregistered.
 */
package com.lormeren.smartads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManagerEvents
{

    // System Events
    public static final String ADS_READY = "kadsReady";
    public static final String ADS_REMOVED = "kadsRemoved";
    public static final String ADS_RESTORED = "kadsRestored";
    public static final String ADS_NOT_RESTORED = "kadsNotRestored";
    public static final String ADS_NOT_REMOVED = "kadsNotRemoved";
    public static final String ADS_REMOVE_CANCELED = "kadsRemoveCanceled";

    // Google AdMob Events
    public static final String ON_DISMISS_SCREEN = "konDismissScreen";
    public static final String ON_PRESENT_SCREEN = "konPresentScreen";
    public static final String ON_LEAVE_APPLICATION = "konLeaveApplication";
    public static final String ON_FAILED_TO_RECEIVE_AD = "konFailedToReceiveAd";
    public static final String ON_RECEIVE_AD = "konReceiveAd";
    // InHouse Events
    public static final String ON_NO_FILL = "konNoFill";
    public static final String ON_BANNER_METRICS = "konBannerMetrics";

    // Interstitial Ads (InHouse Events)
    public static final String ON_READY_TO_PRESENT = "konReadyToPresent";

    public interface AdManagerEventsListener
    {
        /**
         * Receives the event name and userInfo exactly as given to post; userInfo is null when the
         * one-argument post is used.
         */
        public void onPostedEvent(String eventName, HashMap<String, Object> userInfo);
    }

//-- Public Methods
//============================================================
    public static void post (String event) {
        post(event, null);
    }
//============================================================
    public static void post (String event, HashMap<String, Object> userInfo)
    {
        // An event with no listeners is ignored. Listeners run synchronously on the posting
        // thread, and one that registers or unregisters for the same event inside onPostedEvent
        // can make the for-each loop throw ConcurrentModificationException.
        List<AdManagerEventsListener> arrayList = listHashMap.get(event);

        if (arrayList != null)
        {
            for (AdManagerEventsListener managerEventsListener : arrayList)
            {
                managerEventsListener.onPostedEvent(event, userInfo);
            }
        }
    }
//============================================================
    public static void registerListener (AdManagerEventsListener listener, String event) {

        // Duplicates are not checked, so registering the same listener twice makes post call it
        // twice.
        List<AdManagerEventsListener> arrayList = listHashMap.get(event);

        if (arrayList == null)
        {
            arrayList = new ArrayList<AdManagerEventsListener>();
        }

        arrayList.add(listener);
        listHashMap.put(event, arrayList);
    }
//============================================================
    public static void unregisterListener (AdManagerEventsListener listener, String event) {

        // Removes one occurrence per call. A list emptied by a removal stays in the map; it is
        // dropped only when a later call finds it already empty.
        List<AdManagerEventsListener> arrayList = listHashMap.get(event);

        if (arrayList != null && arrayList.contains(listener))
        {
            arrayList.remove(listener);
            listHashMap.put(event, arrayList);
        }
        else if (arrayList != null && arrayList.size() == 0)
        {
            listHashMap.remove(event);
        }
    }
//-- Properties
//============================================================
    private static HashMap<String, List<AdManagerEventsListener>> listHashMap = new HashMap<String, List<AdManagerEventsListener>>();

}
