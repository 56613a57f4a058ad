/*
 * Requests an Amazon interstitial bid for one slot and forwards the outcome to a listener. Call
 * init first: until then the slot id is empty and the logger and listener are null, so both
 * callbacks log nothing and notify no one. Each load builds a fresh request tied to the MAX ad
 * network.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.amazon

import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.amazon.AmazonLoadAdListener
import com.lormeren.smartads.adtype.amazon.ErrorDescritpionFromDTBA
import com.lormeren.smartads.log.NetworkAdLogger

internal class AmazonInterstitialNetworkAd() {
    private var amazonLoadAdListener: AmazonLoadAdListener? = null
    private var amazonLeaderSlotId = ""
    private var logger: NetworkAdLogger? = null

    /**
     * Replaces all three stored values on each call, so calling it again retargets later loads to
     * the new slot and listener.
     */
    fun init(
        logger: NetworkAdLogger,
        amazonLeaderSlotId: String = "",
        amazonLoadAdListener: AmazonLoadAdListener?
    ) {
        this.amazonLeaderSlotId = amazonLeaderSlotId
        this.amazonLoadAdListener = amazonLoadAdListener
        this.logger = logger
    }

    /**
     * Returns at once; the result arrives later through exactly one of the two callbacks below.
     */
    fun loadAdInterstitialAmazon() {
        // Uses the application context from the engine's current activity, so the request does not
        // hold the activity itself.
        val mAdRequest = DTBAdRequest(AppEngine.instance().activity.applicationContext, DTBAdNetworkInfo(ApsAdNetwork.MAX))

        mAdRequest.setSizes(DTBAdSize.DTBInterstitialAdSize(amazonLeaderSlotId))

        logger?.debug("Load Amazon ad")

        mAdRequest.loadAd(object : DTBAdCallback {
            // The whole DTBAdResponse goes to the listener unchanged, and only its bidId is
            // logged.
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                logger?.debug("onSuccess: [bidId:" + dtbAdResponse.bidId + "]")
                amazonLoadAdListener?.onAmazonLoadAd(dtbAdResponse)
            }

            // Logs a readable description of the error and then passes the raw AdError to the
            // listener.
            override fun onFailure(adError: AdError) {
                logger?.debug("onFailure:dtbAdErrorInfo: [error:" + ErrorDescritpionFromDTBA.errorDescritpionFromDTBAdError(adError) + "]")
                amazonLoadAdListener?.onCodeError(adError)
            }
        })
    }
}
