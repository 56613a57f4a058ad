/*
 * Value object saying why an ad could not be presented, with equality and hashing over both the
 * miss reason and the optional message.
 */
package com.lormeren.smartads.networkAd

import com.lormeren.smartads.helper.ImpressionMissReason

class NetworkAdPresentationError(val type: ImpressionMissReason, val msg: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as NetworkAdPresentationError

        if (type != other.type) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // A null message adds 0, which matches equals, where two null messages compare equal.
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NetworkAdPresentationError [type=${type.reason}][message=$msg]"
    }
}
