/*
 * The ad configuration as the ad types read it: one properties model per format, the
 * configuration version and every network tag grouped by network (which the network providers
 * start from).
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import java.util.EnumMap

class AdModel(
    version: Int?,
    val isQA: Boolean,
    standardPropertiesModel: StandardPropertiesModel,
    interstitialPropertiesModel: InterstitialPropertiesModel,
    rewardedPropertiesModel: RewardedPropertiesModel,
    nativeAdPropertiesModel: NativeAdPropertiesModel
) {
    val configVersion: Int? = version
    val standardProperties: StandardPropertiesModel = standardPropertiesModel
    val interstitialProperties: InterstitialPropertiesModel = interstitialPropertiesModel
    val rewardedProperties: RewardedPropertiesModel = rewardedPropertiesModel
    val nativeAdProperties: NativeAdPropertiesModel = nativeAdPropertiesModel

    private val allProperties: List<AdPropertiesModel>
        get() = listOf(standardProperties, interstitialProperties, rewardedProperties, nativeAdProperties)

    /**
     * The global tags of every format, and the tags of each placement, grouped by network.
     */
    val groupedNetworkTags: EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>
        get() {
            val grouped = EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>(NetworkModel::class.java)
            allProperties.forEach { properties ->
                properties.globalTagList.forEach {
                    grouped.getOrPut(it.network) { arrayListOf() }.add(it)
                }
                properties.placementsDefinitionsMap.values.forEach { placement ->
                    placement.tagsList?.forEach { tag ->
                        NetworkModel.entries.firstOrNull { it.jsonName.equals(tag.network, true) }?.let {
                            grouped.getOrPut(it) { arrayListOf() }.add(
                                NetworkConfigModel(it, tag.value, RewardedTypeModel.withTypeNameOrNull(tag.bannerType)))
                        }
                    }
                }
            }
            return grouped
        }

    fun print(logger: Logger = Logger.getLogger("SmartAds", javaClass.simpleName)) {
        logger.debug("Ad configuration [version = %s][QA = %s]", configVersion, isQA)
        allProperties.forEach { it.print() }
    }
}
