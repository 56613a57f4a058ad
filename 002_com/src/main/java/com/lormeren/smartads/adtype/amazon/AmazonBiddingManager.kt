/*
 * Issues at most one Amazon bid per cycle and passes the loader's response or error to the bidding
 * listener as an AmazonBidResult. Callers check needsToRequestBid, then call requestBid, and call
 * resetState to allow the next cycle. The isFirstAttempt flag ties these three calls together.
 */
package com.lormeren.smartads.adtype.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.lormeren.smartads.helper.NetworkTagDecoder
import com.lormeren.smartads.log.SmartAdsLogger

class AmazonBiddingManager (
    private val networkTagDecoder: NetworkTagDecoder,
    private val biddingListener: BiddingListener,
    private val logger: SmartAdsLogger,
    private val adLoader: AmazonAdLoader
) {
    /**
     * Becomes false once a load has started. Only resetState sets it back to true.
     */
    private var isFirstAttempt = true

    fun needsToRequestBid(isAmazonSdkInitialized: Boolean): Boolean {
        if (!isAmazonSdkInitialized && networkTagDecoder.isAmazonTagPresent()) {
            logger.debug("Will NOT request Amazon because it is NOT initialized")
        }
        // All three must hold: no bid since the last reset, the decoded tag includes Amazon, and
        // the SDK is initialized.
        return isFirstAttempt && networkTagDecoder.isAmazonTagPresent() && isAmazonSdkInitialized
    }

    /**
     * Checks only isFirstAttempt, not the tag or the SDK state.
     */
    fun requestBid() {
        if (!isFirstAttempt) {
            logger.debug("Will NOT request Amazon because it is NOT the first attempt")
            return
        }
        adLoader.loadAd(object : AmazonLoadAdListener {
            override fun onCodeError(adError: AdError) {
                biddingListener.onAmazonResponse(AmazonBidResult.Failure(adError))
            }
            override fun onAmazonLoadAd(adResponse: DTBAdResponse) {
                biddingListener.onAmazonResponse(AmazonBidResult.Success(adResponse))
            }
        })
        // Set after loadAd returns, so a callback delivered synchronously still sees
        // isFirstAttempt as true.
        isFirstAttempt = false
    }

    fun resetState() { isFirstAttempt = true }
    fun interface BiddingListener {
        fun onAmazonResponse(result: AmazonBidResult)
    }

}
