/*
 * Reports whether the device has an active network and whether that network is mobile, through one
 * process-wide instance. createInstance must run first: it sets up the logger under the helper's
 * library name and builds the instance, which keeps the application context and the connectivity
 * service. instance() throws until then. Both queries read the active network and treat connecting
 * as connected.
 */
package com.lormeren.connectreachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.connectreachability.helper.ConnectReachabilityInformationHelper;
import com.lormeren.logger.Logger;

public class ConnectReachability {

    public static final int NO_NETWORK		 = -1;
    public static final int MOBILE_NETWORK	 = 1;
    public static final int WIFI_NETWORK	 = 2;

    private static ConnectReachability instance;

    private Context 			appCtx;
    private Logger				logger;
    private ConnectivityManager manager;

    /**
     * Only the first call has an effect; later calls, even with another context, keep the existing
     * instance.
     */
    public static void createInstance(Context ctx) {
        if (instance == null) {
            // Initialize the helper
            ConnectReachabilityInformationHelper infoHelper = ConnectReachabilityInformationHelper.instance();

            // Initialize the logger
            Logger.create(ctx, infoHelper.getLibName(), infoHelper.getLibVersion());

            instance = new ConnectReachability(ctx);
        }
    }

    public static ConnectReachability instance() {
        if(instance == null)
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");

        return instance;
    }

    ConnectReachability(Context ctx) {
        // Keeps the application context rather than the caller's, so the instance outlives no
        // shorter-lived context.
        this.appCtx			= ctx.getApplicationContext();
        this.logger 		= Logger.getLogger(ConnectReachabilityInformationHelper.instance().getLibName());
        this.manager		= (ConnectivityManager)this.appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {

    	NetworkInfo info 	= manager.getActiveNetworkInfo();
    	// No active network gives null, which counts as not connected.
    	boolean connected	= (info != null && info.isConnectedOrConnecting());

    	logger.debug(String.format("(%s) is connected: " + String.valueOf(connected), this.getClass().getName()));

		return connected;
	}

    public int getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        int netType = NO_NETWORK;

        if (isConnected) {
            // Any connected type other than mobile is reported as WIFI_NETWORK, so the result is
            // always -1, 1 or 2.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                netType = MOBILE_NETWORK;
            else
                netType = WIFI_NETWORK;
        }


        return netType;
    }
}
