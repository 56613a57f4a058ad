package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

/**
 * Native ad configuration, with the policies that stop its waterfall.
 */
class NativeAdPropertiesModel(
    adType: AdTypeModel,
    networksConfig: List<NetworkConfigModel>,
    placementDefinitionMap: HashMap<String, PlacementDefinitionModel>,
    attributes: ArrayList<AttributeModel<*>>,
    networkRequestCounterMaxConfig: HashMap<NetworkModel, RequestCounterModel>,
    selectionPoliciesList: List<SatisfactionPolicy>,
    waterfall: WaterfallModel?
) : AdPropertiesModel(adType, networksConfig, placementDefinitionMap, networkRequestCounterMaxConfig,
    selectionPoliciesList, attributes, waterfall)
