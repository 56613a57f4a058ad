/*
 * The trigger data that chooses the ad formats: the names under its "smartads" key, read with Gson.
 */
package com.lormeren.smartads.entity

data class SmartAdsControllerModel(val smartads: List<String>?)
