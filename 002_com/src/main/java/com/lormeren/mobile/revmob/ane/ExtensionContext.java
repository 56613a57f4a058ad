/*
 * Context for the RevMob extension. On construction it turns logging on and publishes itself
 * through a static field. It gives AIR two callable functions, startRevmob and openLink, each
 * backed by a new function object.
 */
package com.lormeren.mobile.revmob.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.lormeren.mobile.revmob.GLog;
import com.lormeren.mobile.revmob.ane.functions.revmob.OpenLinkFunction;
import com.lormeren.mobile.revmob.ane.functions.revmob.StartRevmobFunction;
import com.revmob.RevMob;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContext extends FREContext {

    /**
     * Set by the constructor to the most recently created context; dispose leaves it set.
     */
    public static ExtensionContext ctx;
    private static String TAG = ExtensionContext.class.getName();
    /**
     * Starts null, and nothing in this class assigns it, so any code that reads it must handle
     * null.
     */
    public RevMob revmob = null;

    public ExtensionContext() {
        GLog.d(TAG, "Creating Extension Context");
        GLog.setEnabled(true);
        ctx = this;
    }

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        GLog.d(TAG, "Registering Extension Functions");
        // A new map and new function objects are built on each call; the keys are the names that
        // the AIR side calls.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("startRevmob", new StartRevmobFunction());
        functionMap.put("openLink", new OpenLinkFunction());

        return functionMap;
    }

}
