/*
 * Requests an Amazon bid for a banner-sized slot and hands the outcome to an AmazonLoadAdListener.
 * loadAd builds a DTBAdSize from the MAX banner format's width and height plus the slot id. It
 * attaches that size to a request tagged for the MAX network, then loads asynchronously. The
 * callback logs the result and passes either the AdError or the DTBAdResponse to the listener.
 */
package com.lormeren.smartads.adtype.standard.network.amazon

import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.amazon.AmazonAdLoader
import com.lormeren.smartads.adtype.amazon.AmazonLoadAdListener
import com.lormeren.smartads.adtype.amazon.ErrorDescritpionFromDTBA
import com.lormeren.smartads.log.SmartAdsLogger

class AmazonStandardLoadAd(
    private val logger: SmartAdsLogger,
    private val amazonLeaderSlotId: String?
) : AmazonAdLoader {

    override fun loadAd(listener: AmazonLoadAdListener) {
        val adSize = MaxAdFormat.BANNER.size
        // amazonLeaderSlotId is nullable and reaches DTBAdSize unchanged; nothing here checks it.
        val size = DTBAdSize(adSize.width, adSize.height, amazonLeaderSlotId)
        // Reads the application context through AppEngine's current activity, so that activity
        // must exist whenever loadAd runs.
        val request = DTBAdRequest(
            AppEngine.instance().activity.applicationContext,
            DTBAdNetworkInfo(ApsAdNetwork.MAX)
        )
        request.setSizes(size)
        logger.debug("requestAmazonAd [amazonSlotId:${amazonLeaderSlotId}] [adSize:MaxAdFormat.BANNER]")

        request.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                logger.debug("onFailure:dtbAdErrorInfo: [error:${
                    ErrorDescritpionFromDTBA.errorDescritpionFromDTBAdError(adError)
                }]")
                // The listener receives the raw AdError; the readable description is only logged.
                listener.onCodeError(adError)
            }

            override fun onSuccess(adResponse: DTBAdResponse) {
                logger.debug("onSuccess: [bidId:${adResponse.bidId}]")
                listener.onAmazonLoadAd(adResponse)
            }
        })
    }
}
