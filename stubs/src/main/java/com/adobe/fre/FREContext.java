// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREContext: the context of a native extension.
// The host sets the activity it runs in; status events dispatched to the host are kept in order
// for the host to read.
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

    /** Called by the host, not by an extension. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (statusEvents) {
            statusEvents.add(new String[]{code, level});
        }
    }

    /** Called by the host: each event as {code, level}, oldest first, removed once taken. */
    public List<String[]> takeStatusEvents() {
        synchronized (statusEvents) {
            List<String[]> events = new ArrayList<String[]>(statusEvents);
            statusEvents.clear();
            return events;
        }
    }
}
