package com.lormeren.smartads.entity

/**
 * What an ad is presented with: its layout.
 */
open class AdConfig(adLayout: AdLayout)
