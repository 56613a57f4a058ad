/*
 * Entry point that AIR uses to load the RevMob extension. initialize and dispose only log, and
 * createContext hands back the extension's single context.
 */
package com.lormeren.mobile.revmob.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.lormeren.mobile.revmob.GLog;

public class Extension implements FREExtension {

    /**
     * Same string as VersionInfo.VERSION; initialize logs it.
     */
    public final static String VERSION = "1.0.10";

    private static final String TAG = Extension.class.getName();

    private ExtensionContext context;

    @Override
    public void dispose() {
        GLog.i(TAG, "Disposing extension");
    }

    @Override
    public void initialize() {
        GLog.i(TAG, "Initializing - version: " + Extension.VERSION);
    }

    @Override
    public FREContext createContext(String contextType) {
        GLog.i(TAG, "Creating context");
        // contextType is ignored: the first call creates the context, and every later call returns
        // that same instance.
        if (context == null) {
            context = new ExtensionContext();
        }
        return context;
    }
}
