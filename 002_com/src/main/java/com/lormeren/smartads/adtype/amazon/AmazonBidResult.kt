/*
 * Wraps an Amazon bid outcome as either an ad response or an error, so one callback can carry
 * both.
 */
package com.lormeren.smartads.adtype.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

sealed interface AmazonBidResult {
    data class Success(val response: DTBAdResponse) : AmazonBidResult
    data class Failure(val error: AdError) : AmazonBidResult
}
