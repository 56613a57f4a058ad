package com.lormeren.smartads.entity

/**
 * Base of the layouts an ad can be presented with.
 */
open class AdLayout
