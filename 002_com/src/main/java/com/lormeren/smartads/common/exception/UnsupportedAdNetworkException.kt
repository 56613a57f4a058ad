package com.lormeren.smartads.common.exception

import com.lormeren.smartads.entity.AdTypeModel

/**
 * A network that has no ad of the given type.
 */
class UnsupportedAdNetworkException(networkName: String, adType: AdTypeModel) :
    Exception("Network $networkName does not support ${adType.logValue} ads")
