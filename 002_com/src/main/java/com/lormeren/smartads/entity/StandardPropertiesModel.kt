package com.lormeren.smartads.entity

/**
 * Banner configuration; banners take no selection policies.
 */
class StandardPropertiesModel(
    adType: AdTypeModel,
    networksConfig: List<NetworkConfigModel>,
    placementDefinitionMap: HashMap<String, PlacementDefinitionModel>,
    attributes: ArrayList<AttributeModel<*>>,
    networkRequestCounterMaxConfig: HashMap<NetworkModel, RequestCounterModel>,
    waterfall: WaterfallModel?
) : AdPropertiesModel(adType, networksConfig, placementDefinitionMap, networkRequestCounterMaxConfig,
    emptyList(), attributes, waterfall)
