/*
 * Converts a parsed ConfigData tree into an AdModel with one properties model for each ad format:
 * standard, interstitial (from the fullscreen block), rewarded and native. Every format takes the
 * same path. Its global tags become network configs, its active placements become a map keyed by
 * name, and its waterfall name and attributes become a WaterfallModel. Typed attributes are read
 * through a lookup that falls back to each known attribute's declared default. Network tag values
 * are read twice: first to pull maxRequests and cooldown counters out of their query string, then
 * to strip those counters from the value passed on. Interstitial and native also get selection
 * policies built from the waterfall's satisfactory level and its must-show network list.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.NetworkProviderPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adloader.policy.SatisfactoryLevelPolicy
import com.lormeren.smartads.configrepository.jsonModel.Attribute
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.configrepository.jsonModel.Fullscreen
import com.lormeren.smartads.configrepository.jsonModel.GlobalTag
import com.lormeren.smartads.configrepository.jsonModel.NativeAds
import com.lormeren.smartads.configrepository.jsonModel.Placement
import com.lormeren.smartads.configrepository.jsonModel.RewardedVideo
import com.lormeren.smartads.configrepository.jsonModel.Standard
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType
import com.lormeren.smartads.helper.URLHelper

object AdModelMapper {

    private val logger: Logger = Logger.getLogger("SmartAds", AdModelMapper.javaClass.simpleName)

    //region From ConfigData to AdModel

    fun fromConfigDataToAdModel(configData: ConfigData): AdModel = AdModel(
        version = configData.configurationVersion,
        isQA = configData.environment == "QA",
        standardPropertiesModel = fromStandardToAdModelProperties(configData.standard),
        interstitialPropertiesModel = fromFullscreenToAdModelProperties(configData.fullscreen),
        rewardedPropertiesModel = fromRewardedVideoToAdModelProperties(configData.rewardedVideo),
        nativeAdPropertiesModel = fromNativeAdToAdModelProperties(configData.nativeAds))

    /**
     * Global tags are optional. When the list is null, the format gets an empty network config
     * list and an empty request counter map instead of failing.
     */
    private fun fromStandardToAdModelProperties(standard: Standard): StandardPropertiesModel {
        var networksConfigDataList = arrayListOf<NetworkConfigModel>()
        standard.globalTagList?.let {
            networksConfigDataList = fromGlobalTagToNetworkConfigDataList(it)
        }
        val standardPlacementMap = fromPlacementsToDefinitionsMap(standard.placements)
        // A waterfall without a name yields a null waterfall, and its attributes are then not
        // kept.
        val standardWaterfall = standard.waterfall.name?.let {
            WaterfallModel(it, standard.waterfall.attributes.toAttributeModelList())
        }
        // The counter map is built from the unstripped list, because removeExtraConfig returns
        // copies whose values no longer carry the maxRequests part.
        return StandardPropertiesModel(
            adType = AdTypeModel.STANDARD,
            networksConfig = networksConfigDataList.removeExtraConfig(),
            placementDefinitionMap = standardPlacementMap,
            attributes = standard.attributes.toAttributeModelList(),
            networkRequestCounterMaxConfig =
                networksConfigDataList.buildNetworkRequestCounterConfigMap(),
            waterfall = standardWaterfall)
    }

    private fun fromFullscreenToAdModelProperties(
        fullscreen: Fullscreen
    ): InterstitialPropertiesModel {
        var networksConfigDataList = arrayListOf<NetworkConfigModel>()
        fullscreen.globalTagList?.let {
            networksConfigDataList = fromGlobalTagToNetworkConfigDataList(it)
        }
        val interstitialPlacementMap = fromPlacementsToDefinitionsMap(fullscreen.placements)
        val interstitialWaterfall = fullscreen.waterfall.name?.let {
            WaterfallModel(it, fullscreen.waterfall.attributes.toAttributeModelList())
        }
        // Missing, wrongly typed or unparsable waterfall attributes fall back to the defaults
        // declared on KnownAttributes.
        val mandatoryNetworksString = fullscreen.waterfall.attributes.getStringAttribute(
            AttributeModel.KnownAttributes.MUST_SHOW_ADNETWORKS)
        val satisfactoryLevel = fullscreen.waterfall.attributes.getIntAttribute(
            AttributeModel.KnownAttributes.SATISFACTORY_LEVEL)
        // Unlike standard and rewarded, this format carries selection policies, with the level
        // policy first.
        return InterstitialPropertiesModel(
            adType = AdTypeModel.INTERSTITIAL,
            networksConfig = networksConfigDataList.removeExtraConfig(),
            placementDefinitionMap = interstitialPlacementMap,
            networkRequestCounterMaxConfig = networksConfigDataList
                .buildNetworkRequestCounterConfigMap(),
            selectionPoliciesList = buildFullscreenPolicies(
                satisfactoryLevel, mandatoryNetworksString),
            attributes = fullscreen.attributes.toAttributeModelList(),
            waterfall = interstitialWaterfall)
    }

    /**
     * Rewarded video gets no selection policies, only networks, placements, request counters,
     * attributes and waterfall.
     */
    private fun fromRewardedVideoToAdModelProperties(
        rewardedVideo: RewardedVideo
    ): RewardedPropertiesModel {
        var networksConfigDataList = arrayListOf<NetworkConfigModel>()
        rewardedVideo.globalTagList?.let {
            networksConfigDataList = fromGlobalTagToNetworkConfigDataList(it)
        }
        val rewardedVideoPlacementMap = fromPlacementsToDefinitionsMap(rewardedVideo.placements)
        val rewardedVideoWaterfall = rewardedVideo.waterfall.name?.let {
            WaterfallModel(it, rewardedVideo.waterfall.attributes.toAttributeModelList())
        }
        return RewardedPropertiesModel(
            adType = AdTypeModel.REWARDED,
            networksConfig = networksConfigDataList.removeExtraConfig(),
            placementDefinitionMap = rewardedVideoPlacementMap,
            networkRequestCounterMaxConfig = networksConfigDataList
                .buildNetworkRequestCounterConfigMap(),
            attributes = rewardedVideo.attributes.toAttributeModelList(),
            waterfall = rewardedVideoWaterfall)
    }

    private fun fromNativeAdToAdModelProperties(
        nativeAds: NativeAds
    ): NativeAdPropertiesModel {
        var networksConfigDataList = arrayListOf<NetworkConfigModel>()
        nativeAds.globalTagList?.let {
            networksConfigDataList = fromGlobalTagToNetworkConfigDataList(it)
        }
        val nativeAdPlacementMap = fromPlacementsToDefinitionsMap(nativeAds.placements)
        val nativeAdWaterfall = nativeAds.waterfall.name?.let {
            WaterfallModel(it, nativeAds.waterfall.attributes.toAttributeModelList())
        }
        // Native reads the same two waterfall attributes as interstitial and reuses the fullscreen
        // policy builder.
        val mandatoryNetworksString = nativeAds.waterfall.attributes.getStringAttribute(
            AttributeModel.KnownAttributes.MUST_SHOW_ADNETWORKS)
        val satisfactoryLevel = nativeAds.waterfall.attributes.getIntAttribute(
            AttributeModel.KnownAttributes.SATISFACTORY_LEVEL)
        return NativeAdPropertiesModel(
            adType = AdTypeModel.NATIVE,
            networksConfig = networksConfigDataList.removeExtraConfig(),
            placementDefinitionMap = nativeAdPlacementMap,
            networkRequestCounterMaxConfig = networksConfigDataList
                .buildNetworkRequestCounterConfigMap(),
            selectionPoliciesList = buildFullscreenPolicies(
                satisfactoryLevel, mandatoryNetworksString),
            attributes = nativeAds.attributes.toAttributeModelList(),
            waterfall = nativeAdWaterfall)
    }

    /**
     * Keeps only tags whose network, compared in lower case, matches some NetworkModel jsonName;
     * other tags are dropped without logging. The enum constant is then looked up with valueOf on
     * the tag's network string in upper case. The banner type goes through withTypeNameOrNull, so
     * rewardedType can be null.
     */
    private fun fromGlobalTagToNetworkConfigDataList(
        globalTagList: MutableList<GlobalTag>
    ): ArrayList<NetworkConfigModel> {
        val networkList: MutableList<NetworkConfigModel> = arrayListOf()
        val validNetworkNames = NetworkModel.entries.map { it.jsonName.lowercase() }
        globalTagList.forEach {
            if (it.network.lowercase() in validNetworkNames) {
                networkList.add(NetworkConfigModel(NetworkModel.valueOf(it.network.uppercase()), it.value,
                    RewardedTypeModel.withTypeNameOrNull(it.bannerType)))
            }
        }
        return ArrayList(networkList)
    }

    /**
     * Only active placements enter the map, keyed by name. If two active placements share a name,
     * the later one in the list replaces the earlier.
     */
    private fun fromPlacementsToDefinitionsMap(
        placements: MutableList<Placement>
    ): HashMap<String, PlacementDefinitionModel> {
        val placementsDefinitionsMap = HashMap<String, PlacementDefinitionModel>()
        placements.forEach { placement ->
            if (placement.active) {
                placementsDefinitionsMap[placement.name] =
                    fromPlacementToPlacementDefinition(placement)
            }
        }
        return placementsDefinitionsMap
    }

    /**
     * Probability comes from the placement's own NUMERIC attribute, or from the PROBABILITY
     * default when that attribute is absent, mistyped or not an integer.
     */
    private fun fromPlacementToPlacementDefinition(placement: Placement): PlacementDefinitionModel =
        PlacementDefinitionModel(active = placement.active, adUnitName = placement.name,
            probability = placement.attributes.getIntAttribute(
                AttributeModel.KnownAttributes.PROBABILITY),
            tagList = placement.tagsList)

    /**
     * Networks whose value lacks a usable maxRequests and cooldown pair are left out, so a missing
     * key means no counter could be read for that network.
     */
    private fun ArrayList<NetworkConfigModel>?.buildNetworkRequestCounterConfigMap():
        HashMap<NetworkModel, RequestCounterModel> {
        val networkRequestCounterConfigMap = HashMap<NetworkModel, RequestCounterModel>()
        this?.forEach { networkConfig ->
            val requestCounterMaxConfig = networkConfig.value.extractNetworkRequestCounterConfig()
            if (requestCounterMaxConfig != null)
                networkRequestCounterConfigMap[networkConfig.network] = requestCounterMaxConfig
        }
        return networkRequestCounterConfigMap
    }

    /**
     * Reads the value as a query string through URLHelper, and both maxRequests and cooldown must
     * be present. For example, maxRequests=3 and cooldown=60 give a RequestCounterModel with
     * maxRequests 3 and cooldownInSec 60, while only one of them gives null. A non-integer such as
     * cooldown=abc makes toInt throw, which is logged and also gives null.
     */
    private fun String.extractNetworkRequestCounterConfig(): RequestCounterModel? {
        return try {
            val queryParams = URLHelper.decodeQueryString(this)
            val maxRequests = queryParams["maxRequests"]
            val cooldown = queryParams["cooldown"]
            if (maxRequests != null && cooldown != null) {
                RequestCounterModel().apply {
                    this.maxRequests = maxRequests.toInt()
                    cooldownInSec = cooldown.toInt()
                }
            } else {
                null
            }
        } catch (e: Exception) {
            logger.error(e.toString())
            null
        }
    }

    //endregion

    //region Model Components Builder

    private fun buildFullscreenPolicies(
        satisfactoryLevel: Int,
        mandatoryNetworksString: String
    ): List<SatisfactionPolicy> {
        // The level policy is always added first, and at most one network policy follows it. A
        // level of 0 picks BestAdPolicy; any other number, say 3, gives
        // SatisfactoryLevelPolicy(3).
        val policies = mutableListOf<SatisfactionPolicy>()
        policies.add(
            when (satisfactoryLevel) {
                0 -> BestAdPolicy()
                else -> SatisfactoryLevelPolicy(satisfactoryLevel)
            }
        )
        val mandatory = retrieveInterstitialMandatoryDisplayByNetwork(mandatoryNetworksString)
        mandatory?.let {
            policies.add(mandatory)
        }
        return policies
    }

    private fun retrieveInterstitialMandatoryDisplayByNetwork(
        mandatoryExhibitionNetworksString: String,
    ): SatisfactionPolicy? {
        // An empty string means no mandatory networks and returns null. Otherwise each
        // comma-separated name goes to NetworkModel.withName untrimmed, so "a, b" passes " b" with
        // its leading space. An empty entry from a trailing comma is passed on as well.
        val strings = mandatoryExhibitionNetworksString.split(",")
        if (mandatoryExhibitionNetworksString.isEmpty() || strings.isEmpty()) {
            return null
        }
        val networks = mutableListOf<NetworkModel>()
        strings.forEach {
            networks.add(NetworkModel.withName(it))
        }
        return NetworkProviderPolicy(networks)
    }

    //endregion

    //region Private Methods

    private fun List<Attribute>.toAttributeModelList(): ArrayList<AttributeModel<*>> {
        val attributeModelList = arrayListOf<AttributeModel<*>>()
        forEach { attribute ->
            when (attribute.validatorType) {
                ValidatorType.BOOLEAN_VALUE -> {
                    val boolValue = attribute.value.isEmpty() || attribute.value == "1"
                    val boolAttribute = AttributeModel(attribute.name, boolValue)
                    attributeModelList.add(boolAttribute)
                }
                ValidatorType.NUMERIC -> {
                    val intAttribute = AttributeModel(attribute.name, attribute.value.toIntOrNull())
                    attributeModelList.add(intAttribute)
                }
                ValidatorType.TEXT -> {
                    attributeModelList.add(AttributeModel(attribute.name, attribute.value))
                }
            }
        }
        return attributeModelList
    }

    /**
     * Returns the attribute as an Int or the key's default. An absent, non-NUMERIC or unparsable
     * value ends in the default; an unparsable one gets there through the NumberFormatException
     * caught and logged here.
     */
    private fun List<Attribute>.getIntAttribute(attributeKey: AttributeModel.KnownAttributes): Int {
        try {
            val value = getOptionalStringAttribute(attributeKey, ValidatorType.NUMERIC)
            return value?.toInt() ?: attributeKey.defaultValue as Int
        } catch (exception: Exception) {
            logger.warn("Returning default value for attribute \"" + attributeKey.paramName + "\". Error message -> " + exception.message)
            return attributeKey.defaultValue as Int
        }
    }

    /**
     * Uses the same fallback as getIntAttribute, but the attribute must be declared TEXT to be
     * used.
     */
    private fun List<Attribute>.getStringAttribute(attributeKey: AttributeModel.KnownAttributes): String {
        try {
            val value = getOptionalStringAttribute(attributeKey, ValidatorType.TEXT)
            return value ?: attributeKey.defaultValue as String
        } catch (exception: Exception) {
            logger.warn("Returning default value for attribute \"" + attributeKey.paramName + "\". Error message -> " + exception.message)
            return attributeKey.defaultValue as String
        }
    }

    private fun List<Attribute>.getOptionalStringAttribute(
        attributeKey: AttributeModel.KnownAttributes, validatorType: ValidatorType
    ): String? {
        try {
            // first throws NoSuchElementException when no attribute has the key's paramName, and
            // that is logged and turned into null. Only the first match is checked, so if its
            // validator type differs, null is returned even when a later attribute with the same
            // name would match.
            val attribute = first { it.name == attributeKey.paramName }
            if (validatorType == attribute.validatorType) return attribute.value
        } catch (exception: Exception) {
            logger.warn(exception.message)
        }
        return null
    }

    /**
     * Builds new NetworkConfigModel instances with the counter part stripped from each value,
     * leaving the receiver unchanged. A null receiver gives an empty list.
     */
    private fun ArrayList<NetworkConfigModel>?.removeExtraConfig(
    ): List<NetworkConfigModel> {
        val networkConfig = ArrayList<NetworkConfigModel>()
        this?.forEach { networkConfigModel ->
            networkConfig.add(
                NetworkConfigModel(
                    network = networkConfigModel.network,
                    value = networkConfigModel.value.removeNetworkRequestCounterConfig(),
                    rewardedType = networkConfigModel.rewardedType))
        }
        return networkConfig
    }

    /**
     * Keeps only the text before the first "&maxRequests", so every parameter after it goes too:
     * "id=42&maxRequests=3&cooldown=60" becomes "id=42". A value that starts with maxRequests
     * without a leading ampersand is returned unchanged.
     */
    private fun String.removeNetworkRequestCounterConfig(): String {
        if (contains("&maxRequests")) {
            return split("&maxRequests".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        }
        return this
    }

    //endregion
}
