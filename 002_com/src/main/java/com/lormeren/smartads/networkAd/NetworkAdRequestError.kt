package com.lormeren.smartads.networkAd

/**
 * Why a network ad could not be loaded.
 */
class NetworkAdRequestError(val type: NetworkAdRequestErrorType, val msg: String?) {

    enum class NetworkAdRequestErrorType {
        OTHER,
        NO_FILL,
        TIMEOUT
    }

    override fun toString(): String = "NetworkAdRequestError [type=$type][message=$msg]"
}
