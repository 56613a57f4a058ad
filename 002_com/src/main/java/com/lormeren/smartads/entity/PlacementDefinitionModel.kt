package com.lormeren.smartads.entity

import com.lormeren.smartads.configrepository.jsonModel.GlobalTag

/**
 * One active placement: its name, its display probability and its own tags, if it has any.
 */
data class PlacementDefinitionModel(
    val active: Boolean,
    val adUnitName: String,
    val probability: Int,
    val tagList: List<GlobalTag>?
) {
    val displayProbability: Int get() = probability
    val tagsList: List<GlobalTag>? get() = tagList
}
