/*
 * Callback contract for an Amazon ad load, with one method for a received response and one for an
 * error.
 */
package com.lormeren.smartads.adtype.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

interface AmazonLoadAdListener {
    fun onAmazonLoadAd(adResponse: DTBAdResponse)
    fun onCodeError(adError: AdError)
}
