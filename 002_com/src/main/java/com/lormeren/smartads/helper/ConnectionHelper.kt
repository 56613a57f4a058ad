/*
 * Classifies the device's current connectivity from the active ConnectivityManager network info,
 * reached through the AppEngine activity's application context. getConnectionType yields a raw
 * int, getConnectionStatus maps that int to the enum, and isOnline reads the enum.
 */
package com.lormeren.smartads.helper

import android.content.Context
import android.net.ConnectivityManager

import com.lormeren.appengine.AppEngine

object ConnectionHelper {

    const val NO_NETWORK = -1
    const val MOBILE_NETWORK = 1
    const val WIFI_NETWORK = 2

    fun isOnline(): Boolean {
        val connectionStatus = getConnectionStatus()
        return connectionStatus != ConnectionStatus.UNDEFINED_NETWORK && connectionStatus != ConnectionStatus.OFFLINE
    }

    fun getConnectionStatus(): ConnectionStatus {
        return try {
            ConnectionStatus.fromValue(getConnectionType())
        } catch (e: RuntimeException) {
            e.printStackTrace()
            ConnectionStatus.UNDEFINED_NETWORK
        }
    }

    fun getConnectionType(): Int {

        var result = NO_NETWORK
        val application = AppEngine.instance().activity.applicationContext
        val cm = application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo

        if (ni != null && ni.isConnectedOrConnecting) {
            if (ni.type == ConnectivityManager.TYPE_MOBILE) {
                result = MOBILE_NETWORK
            } else {
                result = WIFI_NETWORK
            }
        }

        return result
    }

    enum class ConnectionStatus(val constValue: Int, val logValue: String) {
        OFFLINE(NO_NETWORK, "offline"),
        UNDEFINED_NETWORK(0, "undefined"),
        /**
         * The name is fully qualified because inside the enum the bare name refers to this entry,
         * not to the ConnectionHelper constant.
         */
        MOBILE_NETWORK(com.lormeren.smartads.helper.ConnectionHelper.MOBILE_NETWORK, "wan"),
        WIFI_NETWORK(com.lormeren.smartads.helper.ConnectionHelper.WIFI_NETWORK, "wifi");

        companion object {
            /**
             * The value 0, and any value with no matching entry, maps to UNDEFINED_NETWORK;
             * getConnectionType itself never returns 0.
             */
            fun fromValue(value: Int): ConnectionStatus {
                return when (value) {
                    MOBILE_NETWORK.constValue -> MOBILE_NETWORK
                    WIFI_NETWORK.constValue -> WIFI_NETWORK
                    OFFLINE.constValue -> OFFLINE
                    else -> UNDEFINED_NETWORK
                }
            }
        }
    }

}
