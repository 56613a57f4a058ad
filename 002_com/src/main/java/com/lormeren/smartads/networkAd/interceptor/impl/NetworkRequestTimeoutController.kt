/*
 * Enforces a single time limit on an ad load, using one timer shared by every request made through
 * this controller. A request records the ad and resumes the timer, and a finished or failed load
 * clears the ad and resets the timer. If the timer finishes first, the ad is reset and a TIMEOUT
 * failure is reported to the ad's listener on the UI thread. A timeout event is also sent unless
 * the device is offline. Only one ad is tracked at a time, so a new request replaces the
 * previously recorded ad.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class NetworkRequestTimeoutController(
    private val networkRequestTimeoutInSec: Int,
    private val adType: AdTypeModel,
    logger: SmartAdsLogger? = null
) :
    AbstractNetworkAdInterceptor(), StateConsciousTimer.ConsciousTimerListener {

    private val logger: SmartAdsLogger =
        logger ?: DefaultLogger(javaClass.simpleName, adType.logValue)

    private val defaultTimeOut: Int = 30

    /**
     * The configured seconds are converted to milliseconds, e.g. 15 sec becomes 15000 ms.
     */
    private var requestTimer: StateConsciousTimer =
        StateConsciousTimer(1000 * networkRequestTimeoutInSec.toLong())

    /**
     * Holds the ad from the most recent request until it finishes, fails or times out. When it is
     * null, a timer expiry does nothing beyond resetting the timer.
     */
    private var currentAd: NetworkAd? = null

    init {
        requestTimer.listener = this
    }

    /**
     * The timer's callback is switched onto the UI thread before touching the ad and its listener.
     */
    override fun onTimerFinished() {
        return runOnUIThread {
            logger.verbose(
                "NetworkModel timeout reached ($networkRequestTimeoutInSec sec). Resetting network..."
            )
            requestTimer.reset()
            currentAd?.let {
                // The ad is reset before the failure is reported, so the listener sees an ad that
                // is no longer loading. The failure goes straight to the ad's adLoaderListener,
                // which is not this controller's onNetworkFailedLoadAd, so currentAd keeps its
                // value here.
                it.reset()
                it.adLoaderListener?.onNetworkFailedLoadAd(
                    it,
                    NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.TIMEOUT,
                        "SmartAds timeout"
                    )
                )
                // The connection status is checked at expiry time. An offline device sends no
                // event, while any other status is included in the event's parameters.
                val connectionStatus = ConnectionHelper.getConnectionStatus()
                when (connectionStatus) {
                    ConnectionHelper.ConnectionStatus.OFFLINE -> {
                        /* Do nothing, since device is offline  */
                    }
                    else -> {
                        sendEvent(
                            "AdvertisingEvent_RequestTimeout",
                            CustomEventHelper.buildTimeoutParamMap(
                                it,
                                adType,
                                connectionStatus,
                                networkRequestTimeoutInSec
                            )
                        )
                    }
                }
            }
        }
    }

    override fun request(networkAd: NetworkAd) {
        currentAd = networkAd
        requestTimer.resume()
    }

    /**
     * Both outcomes stop the timeout for any ad, not only the recorded one, because the timer and
     * currentAd are shared.
     */
    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        currentAd = null
        requestTimer.reset()
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        currentAd = null
        requestTimer.reset()
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}@${hashCode()} [time configured = $networkRequestTimeoutInSec][adType = ${adType.logValue}]"
    }
    override fun destroy(networkAd: NetworkAd) {
        requestTimer.reset()
    }

    override fun selfDestroy() {
        requestTimer.reset()
    }
}
