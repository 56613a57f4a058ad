/*
 * Limits how many load requests each configured network may make before a cooldown, keyed by the
 * ad's defined network. Per network it keeps a Status with a request count and a cooldown timer.
 * Each allowed request increments the count, and when the count reaches the configured maximum the
 * timer is started. Further requests are then denied until the timer finishes or an ad from that
 * network is presented, either of which replaces the Status with a fresh one. Networks missing
 * from the configuration are never limited.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class NetworkRequestCounterController(private val networkConfig: Map<NetworkModel, RequestCounterModel>,
                                      adType: String? = null,
                                      logger: SmartAdsLogger? = null) :
        AbstractNetworkAdInterceptor() {
    private val logger = logger ?: DefaultLogger(javaClass.simpleName, adType)
    /**
     * Filled once at construction with one entry per configured network. reset later replaces
     * entries, so any Status reference taken earlier becomes stale after a reset.
     */
    val networkStatus: MutableMap<NetworkModel, Status> = HashMap()

    init {
        for (networkEntry in networkConfig) {
            networkStatus[networkEntry.key] = Status(networkEntry.value.cooldownInSec.toLong() * 1000)
        }
    }

    override fun canRequestAd(networkAd: NetworkAd): Boolean {
        val status: Status? = networkStatus[networkAd.definedNetwork]
        val model = networkConfig[networkAd.definedNetwork]
        if (model != null && status != null) {
            // Example with maxRequests = 3: the counts before the first three requests are 0, 1
            // and 2, so all are allowed. The third request raises the count to 3, which starts the
            // cooldown. The fourth check sees 3 < 3 false and is denied.
            val allowedToRequest = status.currentRequest < model.maxRequests
            if (!allowedToRequest) {
                logger.debug(
                        "Max number of requests (${model.maxRequests}) reached for network " +
                                "${networkAd.definedNetwork.jsonName}. " +
                                "Waiting ${model.cooldownInSec} seconds to allow the network to load again. " +
                                "Remaining: ${status.timer.remainingToFinish / 1000} sec")
            }
            return allowedToRequest
        }
        return true
    }

    override fun request(networkAd: NetworkAd) {
        val status: Status? = networkStatus[networkAd.definedNetwork]
        val model = networkConfig[networkAd.definedNetwork]
        if (model != null && status != null) {
            status.incrementRequests()
            // Equality rather than >= means the timer is started only once per Status, on the
            // exact request that reaches the limit.
            if (model.maxRequests == status.currentRequest) {
                logger.verbose("Maximum requests reached. Resetting in: ${model.cooldownInSec} sec")
                // The listener captures this particular networkAd. When the timer finishes, the
                // reset looks up the Status for that ad's defined network and replaces it.
                status.timer.listener = object : StateConsciousTimer.ConsciousTimerListener {
                    override fun onTimerFinished() {
                        reset(networkAd, "cooldown reached")
                    }
                }
                status.timer.resume()
            }
        }
    }

    /**
     * A presentation counts as success for the network, so its counter and any running cooldown
     * are cleared immediately.
     */
    override fun present(networkAd: NetworkAd) {
        val status: Status? = networkStatus[networkAd.definedNetwork]
        val model = networkConfig[networkAd.definedNetwork]
        if (model != null && status != null) {
            reset(networkAd, "ad impression")
        }
    }

    /**
     * The old timer is reset before its Status is discarded so its listener does not fire later
     * for a Status no longer in the map.
     */
    fun reset(networkAd: NetworkAd, reason: String) {
        val status: Status? = networkStatus[networkAd.definedNetwork]
        val model = networkConfig[networkAd.definedNetwork]
        if (model != null && status != null) {
            logger.verbose("Resetting network (${networkAd.definedNetwork.jsonName}) requests. Reason: $reason")
            status.timer.reset()
            networkStatus[networkAd.definedNetwork] = Status((model.cooldownInSec * 1000).toLong())
        }
    }

    /**
     * Only stops the timers; the counts and map entries are kept.
     */
    override fun selfDestroy() {
        for (st in networkStatus) {
            st.value.timer.reset()
        }
    }

    class Status(cooldownInMs: Long) {
        internal var timer = StateConsciousTimer(cooldownInMs)
        internal var currentRequest: Int = 0

        fun incrementRequests() {
            currentRequest++
        }
    }
}
