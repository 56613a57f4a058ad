/*
 * Maps an Amazon SDK error code to a short text label.
 */
package com.lormeren.smartads.adtype.amazon

import com.amazon.device.ads.AdError

object ErrorDescritpionFromDTBA {
    fun errorDescritpionFromDTBAdError(adError: AdError): String {
        // Any code not listed here falls through to UNKNOWN, and so does a null code from the
        // platform type.
        return when (adError.code){
            AdError.ErrorCode.NETWORK_ERROR -> "NETWORK_ERROR"
            AdError.ErrorCode.NO_FILL -> "NO_FILL"
            AdError.ErrorCode.NETWORK_TIMEOUT -> "NETWORK_TIMEOUT"
            AdError.ErrorCode.INTERNAL_ERROR -> "INTERNAL_ERROR"
            AdError.ErrorCode.REQUEST_ERROR -> "REQUEST_ERROR"
            else -> "UNKNOWN"
        }
    }
}
