/*
 * What the AppLovin MAX interstitial, rewarded and standard network ads share around a MAX request:
 * the Amazon bid they hand on to it, and the reading of its load error codes.
 */
package com.lormeren.smartads.adtype

import com.lormeren.smartads.adtype.amazon.AmazonBidResult
import com.lormeren.smartads.networkAd.NetworkAdRequestError

const val AMAZON_AD_RESPONSE = "amazon_ad_response"
const val AMAZON_AD_ERROR = "amazon_ad_error"

/**
 * The bid, or the reason there is none, travels with the MAX request that follows.
 */
fun AmazonBidResult.putOnMaxRequest(setLocalExtraParameter: (String, Any) -> Unit) {
    when (this) {
        is AmazonBidResult.Success -> setLocalExtraParameter(AMAZON_AD_RESPONSE, response)
        is AmazonBidResult.Failure -> setLocalExtraParameter(AMAZON_AD_ERROR, error)
    }
}

/**
 * 204 is MAX's no fill; every other code is reported as OTHER with the code.
 */
fun maxAdRequestError(errorCode: Int): NetworkAdRequestError =
    if (errorCode == 204) {
        NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "NO_FILL")
    } else {
        NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode")
    }
