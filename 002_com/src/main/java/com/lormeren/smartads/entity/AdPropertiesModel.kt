/*
 * Holds the configuration of one ad type (global tags, per-placement definitions, request
 * counters, policies, attributes and an optional waterfall) and derives four parallel placement
 * lists from it. print logs the configuration and is also where those lists get filled: a GLOBAL
 * entry comes first when global tags exist, then one entry for each placement that has its own
 * tags. The get methods build fresh lists for callers and never touch the placement lists.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.configrepository.jsonModel.GlobalTag
import java.util.Locale

abstract class AdPropertiesModel(
    val adType: AdTypeModel,
    val globalTagList: List<NetworkConfigModel>,
    val placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    var satisfactionPolicies: List<SatisfactionPolicy>,
    var attributes: List<AttributeModel<*>>,
    val waterfallModel: WaterfallModel?
) {
    /**
     * Filled only by print, in step with the three lists below, so entry i of each list refers to
     * the same placement name; every print call appends another full set.
     */
    val placementNetwork: ArrayList<PlacementModel> = ArrayList<PlacementModel>()
    val placementLoader: ArrayList<PlacementLoaderModel> = ArrayList<PlacementLoaderModel>()
    val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel> = ArrayList()
    val placementMetricModels: ArrayList<PlacementMetricModel> = ArrayList()

    fun print(logger: Logger = Logger.getLogger("SmartAds", javaClass.name)) {
        val titile = adType.logValue.uppercase(Locale.ROOT)
        logger.debug("%s", titile)
        printList(logger, this.attributes, "atributes")
        // A missing waterfall prints as an empty section rather than being skipped.
        val waterfallAttributes = waterfallModel?.attributes ?: ArrayList()
        printList(logger, waterfallAttributes, "waterfall")
        printList(logger, this.globalTagList, "tags")
        printMap(logger, this.placementsDefinitionsMap, "placements")
        // GLOBAL is added before the per-placement entries, so when present it is always at index
        // 0.
        initPlacementsGlobal()
        executePlacementNetwork()
    }

    private fun printMap(logger: Logger, map: Map<*, *>, mapName: String) {
        logger.debug("\t${mapName.uppercase(Locale.ROOT)} (" + map.size + "):")
        map.forEach { logger.debug("\t\t ${it.key} (${it.value})") }
    }

    private fun printList(logger: Logger, list: List<*>, listName: String) {
        logger.debug("\t${listName.uppercase(Locale.ROOT)} (${list.size}):")
        list.forEach { logger.debug("\t\t $it") }
    }

    val tags: MutableList<String>
        get() {
            val tags = mutableListOf<String>()
            this.globalTagList.forEach { tags.add(it.value) }
            return tags
        }

    val netWorks: List<String>
        get() {
            val networks = mutableListOf<String>()
            this.globalTagList.forEach { networks.add(it.network.jsonName) }
            return networks
        }

    /**
     * NetworkModel.valueOf throws IllegalArgumentException for a network string that is not an
     * enum constant name, and an unrecognised banner type becomes a null rewarded type.
     */
    private fun fromGlobalTagToNetworkConfigDataList(globalTagList: List<GlobalTag>): ArrayList<NetworkConfigModel> {
        val globalTagModelList = ArrayList<NetworkConfigModel>()
        globalTagList.forEach {
            globalTagModelList.add(
                NetworkConfigModel(
                    NetworkModel.valueOf(it.network.uppercase()),
                    it.value,
                    RewardedTypeModel.withTypeNameOrNull(it.bannerType)
                )
            )
        }
        return globalTagModelList
    }

    private fun executePlacementNetwork() {
        placementsDefinitionsMap.forEach {
            val placementData = it.value
            // Placements with a null or empty tag list get no entry in any of the four lists. For
            // example, tags ADMOB/a1 and APPLOVIN/b1 yield PlacementModel(key, null, [a1, b1],
            // [ADMOB, APPLOVIN]).
            if (!placementData.tagsList.isNullOrEmpty()) {
                val networkModelList = ArrayList<String>()
                val tagsList = ArrayList<String>()
                val networkConfigList = fromGlobalTagToNetworkConfigDataList(placementData.tagsList!!)
                networkConfigList.forEach {
                    networkModelList.add(it.network.jsonName)
                    tagsList.add(it.value)
                }
                placementNetwork.add(PlacementModel(it.key, null, tagsList, networkModelList))
                placementLoader.add(PlacementLoaderModel(it.key, null))
                placementNetworkAdModels.add(PlacementNetworkAdModel(it.key, null))
                placementMetricModels.add(PlacementMetricModel(it.key, null, null, null))
            }
        }
    }

    private fun initPlacementsGlobal() {
        val tags = this.tags
        // With no global tags, no GLOBAL entry is created and the lists hold only tagged
        // placements.
        if (tags.isNotEmpty()) {
            placementNetwork.add(
                PlacementModel(
                    "GLOBAL",
                    null,
                    this.tags,
                    netWorks
                )
            )
            placementLoader.add(PlacementLoaderModel("GLOBAL", null))
            placementNetworkAdModels.add(PlacementNetworkAdModel("GLOBAL", null))
            placementMetricModels.add(PlacementMetricModel("GLOBAL", null, null, null))
        }
    }

    /**
     * Collects event values from global tags first, then from each tagged placement in map order;
     * tags without a rewarded type are skipped and duplicates are kept.
     */
    val rewardedTypes: List<String> get() {
        val list = mutableListOf<String>()
        globalTagList.forEach { it.rewardedType?.let { list.add(it.eventValue) } }
        placementsDefinitionsMap.forEach {
            val placementData = it.value
            if (!placementData.tagsList.isNullOrEmpty()) {
                val networkConfigList = fromGlobalTagToNetworkConfigDataList(placementData.tagsList!!)
                networkConfigList.forEach { it.rewardedType?.let { list.add(it.eventValue) } }
            }
        }
        return list
    }

    val placements: List<String> get() {
        return placementsDefinitionsMap.keys.toList()
    }

    /**
     * Iterates the same map as getPlacements, so index i here is the probability for the placement
     * at index i there.
     */
    val displayProbabilities: List<Int> get() {
        val list = mutableListOf<Int>()
        placementsDefinitionsMap.forEach { list.add(it.value.displayProbability.toInt()) }
        return list;
    }
}
