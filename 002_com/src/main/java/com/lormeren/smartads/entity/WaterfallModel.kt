package com.lormeren.smartads.entity

/**
 * A named waterfall and its attributes (retry delays, satisfactory level, ...).
 */
data class WaterfallModel(
    val name: String,
    val attributes: List<AttributeModel<*>>
)
