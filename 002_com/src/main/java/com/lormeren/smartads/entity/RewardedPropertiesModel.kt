package com.lormeren.smartads.entity

/**
 * Rewarded configuration; rewarded ads take no selection policies.
 */
class RewardedPropertiesModel(
    adType: AdTypeModel,
    networksConfig: List<NetworkConfigModel>,
    placementDefinitionMap: HashMap<String, PlacementDefinitionModel>,
    attributes: ArrayList<AttributeModel<*>>,
    networkRequestCounterMaxConfig: HashMap<NetworkModel, RequestCounterModel>,
    waterfall: WaterfallModel?
) : AdPropertiesModel(adType, networksConfig, placementDefinitionMap, networkRequestCounterMaxConfig,
    emptyList(), attributes, waterfall)
