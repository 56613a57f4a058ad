/*
 * Requests a rewarded video bid from Amazon's DTB ads SDK, tagged for the MAX network, and hands
 * the result to an AmazonLoadAdListener. loadAd builds a request sized to the activity's content
 * view. The SDK's callback logs the outcome and then forwards either the response or the AdError
 * to the listener.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network.amazon

import android.view.ViewGroup

import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.amazon.AmazonAdLoader
import com.lormeren.smartads.adtype.amazon.AmazonLoadAdListener
import com.lormeren.smartads.adtype.amazon.ErrorDescritpionFromDTBA
import com.lormeren.smartads.log.SmartAdsLogger

internal class AmazonRewardedVideoNetworkAd(
    private val logger: SmartAdsLogger,
    private val amazonLeaderSlotId: String?

) : AmazonAdLoader {
    override fun loadAd(listener: AmazonLoadAdListener) {

        val adLoader = DTBAdRequest(AppEngine.instance().activity.applicationContext, DTBAdNetworkInfo(ApsAdNetwork.MAX) )
        // Width and height are read when loadAd is called, so they are those of the content view
        // as it is laid out at that moment.
        val viewGroup = AppEngine.instance().activity.findViewById<ViewGroup>(android.R.id.content)!!
        adLoader.setSizes(DTBAdSize.DTBVideo(viewGroup.width, viewGroup.height, amazonLeaderSlotId))
        adLoader.loadAd(object : DTBAdCallback {

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                logger.debug("onSuccess: [bidId:${dtbAdResponse.bidId}]")
                // The response is passed on whole; here only its bid id is read, for the log.
                listener.onAmazonLoadAd(dtbAdResponse)
            }

            override fun onFailure(adError: AdError) {
                logger.debug("onFailure:dtbAdErrorInfo: [error:${ErrorDescritpionFromDTBA.errorDescritpionFromDTBAdError(adError)}]")
                listener.onCodeError(adError)
            }
        })
    }
}
