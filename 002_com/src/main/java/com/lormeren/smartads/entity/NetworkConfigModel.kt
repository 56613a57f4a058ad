package com.lormeren.smartads.entity

/**
 * One network tag of the configuration: its network, its value (the tag, possibly with a query
 * string) and, for rewarded formats, the kind of rewarded ad it serves.
 */
data class NetworkConfigModel(
    val network: NetworkModel,
    val value: String,
    val rewardedType: RewardedTypeModel?
)
