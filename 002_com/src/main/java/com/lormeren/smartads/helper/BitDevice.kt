/*
 * Reports whether the device lists at least one supported 64-bit ABI.
 */
package com.lormeren.smartads.helper

import android.os.Build

object BitDevice {

    fun is64Bit(): Boolean {
        return Build.SUPPORTED_64_BIT_ABIS != null &&
                Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
    }
}
