package com.lormeren.smartads.entity

/**
 * Class representing the global attributes.
 */
data class GlobalAttributesModel(
    val configVersion: Int? = 0,
)
