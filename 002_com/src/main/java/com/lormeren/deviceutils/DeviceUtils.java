/*
 * Static helpers that query device state and start sharing. Every connectivity check goes through
 * isConnectionTypeActive with a different transport constant. Memory figures come from the JVM
 * runtime of this process. Battery temperature is cached in a static field that a broadcast
 * receiver updates once startBatteryTemperatureListener has been called; until that receiver gets
 * a positive reading, getBatteryTemperature returns 0.
 */
package com.lormeren.deviceutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import com.safedk.android.utils.Logger;

public class DeviceUtils {
	private static final String TAG = "DeviceUtils";

    /**
     * Degrees Celsius, shared by all callers and written from the receiver; it holds the latest
     * positive reading, or 0 before any arrives.
     */
    private static float batteryTemperature = 0.0f;

    private static BroadcastReceiver batteryReceiver;

    public static boolean isMobileInternetConnectionActive(Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isWifiInternetConnectionActive(Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isVPNConnectionActive(Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isBluetoothConnectionActive(Context context) {
        return isConnectionTypeActive(context, NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    /**
     * Free bytes within the heap the JVM has currently allocated to this process, not free device
     * RAM.
     */
    public static long getFreeAppMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getTotalAppMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static void startBatteryTemperatureListener(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and later changes after that.
        if (batteryReceiver != null)
            return;
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Battery temperature is reported in tenths of a degree Celsius
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // A raw reading of 315 becomes 31.5. A missing extra defaults to 0 and is skipped,
                // so the previous value is kept.
                if (temperature > 0)
                    batteryTemperature = ((float) temperature) / 10f;
            }
        };
        activity.getApplicationContext().registerReceiver(batteryReceiver, filter);
    }

    public static float getBatteryTemperature() {
        return batteryTemperature;
    }

    private static boolean isConnectionTypeActive(Context context, int transportType) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;

        Network[] networks = connectivityManager.getAllNetworks();

        // Returns true at the first network that has the transport, whatever the other networks
        // are; with no networks the loop never runs and the result is false.
        for (int i = 0; i < networks.length; i++) {
            NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(networks[i]);

			if (cap != null && cap.hasTransport(transportType))
				return true;
		}

		return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // The lookup serves only as an existence probe: it throws NameNotFoundException when
            // the package is not installed.
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareTextToApp(Activity activity, String packageName, String message) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // A named package gets an ACTION_SEND aimed directly at it; an empty name shows the system
        // chooser titled "Enviar via" instead.
        if (!packageName.isEmpty()) {
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shareIntent.setPackage(packageName);


            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, shareIntent);
        } else {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(shareIntent, "Enviar via"));
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent is dropped without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
