package com.lormeren.smartads.configrepository

import com.lormeren.smartads.configrepository.jsonModel.ConfigData

/**
 * A place the ad configuration can be loaded from; it answers through one of the two callbacks.
 */
interface ConfigDataSource {
    fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit)
}
