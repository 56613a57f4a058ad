// Stand-in for the Adobe AIR runtime's extension context (com.adobe.fre.FREContext). The host
// (the AIR example, or a test) plays the runtime: it hands the context its activity and reads the
// status events the context dispatched, each also printed as AIR's log would show it.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Runtime side: the activity AIR runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (statusEvents) {
            statusEvents.add(new String[]{code, level});
        }
        System.out.println("StatusEvent code=" + code + " level=" + level);
    }

    /** Runtime side: every status event dispatched so far, as {code, level}. */
    public List<String[]> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<String[]>(statusEvents);
        }
    }
}
