/*
 * Produces an AdModel for the caller from one of three configuration sources. When
 * forceDeviceAdConfig is set, it reads only the bundled local file. Otherwise it asks the remote
 * source and caches each remote result in shared preferences. On a remote failure it falls back to
 * that cache and then to the local file. Every successful source ends in
 * mapToAdModelAndRunCallback, so the callback always receives a mapped and printed AdModel.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.AdModelMapper
import com.lormeren.smartads.helper.SmartAdsInformationHelper

class ConfigRepository(
    val forceDeviceAdConfig: Boolean,
    val context: Context
) {
    fun retrieveAdDataConfiguration(onConfigurationRetrieved: (AdModel) -> Unit) {
        val appIdentifier = ApplicationInfo.getInstance().appIdentifier
        val country = SmartAdsInformationHelper.getCountry()
        val version = SmartAdsInformationHelper.getAppVersion(context)

        // The app identifier, country and app version are used only on the remote path, where !!
        // throws NullPointerException if any of them is null.
        if (forceDeviceAdConfig) {
            loadFromLocal(LocalConfigDataSource(context), onConfigurationRetrieved)
        } else {
            loadFromRemote(
                RemoteConfigDataSource(
                    context,
                    appIdentifier!!,
                    country!!,
                    version!!
                ), onConfigurationRetrieved
            )
        }
    }

    private fun loadFromRemote(
        remoteConfigDataSource: RemoteConfigDataSource,
        onConfigurationRetrieved: (AdModel) -> Unit
    ) {
        val cacheConfigDataSource = SharedPreferencesConfigDataSource(context)

        // A remote success overwrites the cache before mapping, so later fallbacks see the newest
        // remote data.
        remoteConfigDataSource.loadConfiguration(onSuccess = {
            cacheConfigDataSource.saveConfigData(it)
            mapToAdModelAndRunCallback(it, onConfigurationRetrieved)
        }, onFailure = {
            loadFromCache(cacheConfigDataSource, onConfigurationRetrieved)
        })
    }

    private fun loadFromLocal(
        localConfigDataSource: LocalConfigDataSource,
        onConfigurationRetrieved: (AdModel) -> Unit
    ) {
        localConfigDataSource.loadConfiguration(onSuccess = {
            mapToAdModelAndRunCallback(it, onConfigurationRetrieved)
        }, onFailure = {
            // TODO: handle into config repository
        })
    }

    private fun loadFromCache(
        cacheConfigDataSource: SharedPreferencesConfigDataSource,
        onConfigurationRetrieved: (AdModel) -> Unit
    ) {
        val localConfigDataSource = LocalConfigDataSource(context)

        // When the cache read fails, control drops to the bundled local file, which is the last
        // tier.
        cacheConfigDataSource.loadConfiguration(onSuccess = {
            mapToAdModelAndRunCallback(it, onConfigurationRetrieved)
        }, onFailure = {
            loadFromLocal(localConfigDataSource, onConfigurationRetrieved)
        })
    }

    private fun mapToAdModelAndRunCallback(
        configData: ConfigData,
        callbackFn: (AdModel) -> Unit
    ) {
        // Mapping and printing run on whatever thread the source called onSuccess from.
        val adModel = AdModelMapper.fromConfigDataToAdModel(configData)
        adModel.print()
        callbackFn.invoke(adModel)
    }
}
