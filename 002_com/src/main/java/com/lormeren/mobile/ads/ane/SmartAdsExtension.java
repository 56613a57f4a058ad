/*
 * Entry point the AIR runtime uses for this native extension: initialize only logs the version,
 * createContext hands out the extension context, and dispose unbinds the billing service before
 * logging.
 */
package com.lormeren.mobile.ads.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.lormeren.billing.BillingManager;
import com.lormeren.mobile.ads.GLog;

public class SmartAdsExtension implements FREExtension {
    public static final String VERSION = "1.5.0";

    private static final String TAG = SmartAdsExtension.class.getName();

    private ExtensionContext context;

    public SmartAdsExtension() {

    }

    /* (non-Javadoc)
	 * @see com.adobe.fre.FREExtension#dispose()
	 */
    public void dispose() {
        BillingManager.instance().unbindService();
        GLog.i(TAG, "Disposing extension");
    }

    /* (non-Javadoc)
     * @see com.adobe.fre.FREExtension#initialize()
     */
    public void initialize() {
        GLog.i(TAG, "Initializing - version: " + VERSION);
    }

    /* (non-Javadoc)
     * @see com.adobe.fre.FREExtension#createContext(java.lang.String)
     */
    public FREContext createContext(String arg0) {
        GLog.i(TAG, "Creating context");
        // The context is created once and then reused, so every call returns the same
        // ExtensionContext whatever type string arg0 carries.
        if (context == null) {
            context = new ExtensionContext();
        }
        return context;
    }
}
