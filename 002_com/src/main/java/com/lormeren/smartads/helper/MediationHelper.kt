/*
 * Chooses the network and tag an ad request should use for interstitial, standard and rewarded
 * ads, letting values from each type's mediation info override the caller's defaults. A mediated
 * network is taken only when the caller's network matches that info's mediation network; otherwise
 * the mismatch is logged and the caller's network wins. A mediated tag, when set, always replaces
 * the default tag, with no network check.
 */
package com.lormeren.smartads.helper

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.NetworkModel

internal object MediationHelper {
    private val logger = Logger.getLogger("SmartAds", MediationHelper::class.java.simpleName)

    /***********************************Interstitial*************************************/

    fun getInterstitialRequestedNetwork(definedNetwork: NetworkModel): NetworkModel {
        // Example: mediation network A with mediated network B; a caller passing A gets B, while a
        // caller passing C gets C and an error log.
        var mediatedNetwork: NetworkModel? = InterstitialMediationInfo.mediatedNetwork
        if (mediatedNetwork != null) {

            if (definedNetwork != InterstitialMediationInfo.mediationNetwork) {
                logError("InterstitialMediationInfo",
                        mediatedNetwork,
                        definedNetwork)
                mediatedNetwork = definedNetwork
            }

            return mediatedNetwork ?: definedNetwork
        }
        return definedNetwork
    }

    /**
     * A non-null mediated tag wins even when the network lookup fell back to the defined network.
     */
    fun getInterstitialRequestedTag(definedTag: String): String {
        val mediatedTag = InterstitialMediationInfo.mediatedTag
        return mediatedTag ?: definedTag
    }

    /***********************************Standard*************************************/

    fun getStandardRequestedNetwork(network: NetworkModel): NetworkModel {
        var mediatedNetwork: NetworkModel? = StandardMediationInfo.mediatedNetwork
        if (mediatedNetwork != null) {

            // Compares by reference identity, whereas the interstitial and rewarded versions
            // compare with equals.
            if (network !== StandardMediationInfo.mediationNetwork) {
                logError("StandardMediationInfo",
                        mediatedNetwork,
                        network)
                mediatedNetwork = network
            }

            return mediatedNetwork ?: network
        }
        return network
    }

    fun getStandardRequestedTag(definedTag: String): String {
        val mediatedTag = StandardMediationInfo.mediatedTag
        return mediatedTag ?: definedTag
    }

    /***********************************Rewarded*************************************/

    fun getRewardedRequestedNetwork(network: NetworkModel): NetworkModel {
        // Same rule as the interstitial variant, read from RewardedMediationInfo.
        var mediatedNetwork: NetworkModel? = RewardedMediationInfo.mediatedNetwork
        if (mediatedNetwork != null) {

            if (network != RewardedMediationInfo.mediationNetwork) {
                logError("RewardedMediationInfo",
                        mediatedNetwork,
                        network)
                mediatedNetwork = network
            }
            return mediatedNetwork ?: network
        }

        return network
    }

    /**
     * A null mediated tag keeps the defined tag, as for the other ad types.
     */
    fun getRewardedRequestedTag(definedTag: String): String {
        val mediatedTag = RewardedMediationInfo.mediatedTag
        return mediatedTag ?: definedTag
    }

    /***************************Private***********************************/

    private fun logError(mediation: String, mediationNetwork: NetworkModel, definedNetwork: NetworkModel) {
        // The message says the mediation info is not used for this request, matching the callers,
        // which then return the defined network.
        logger.error("Mediation network from " + mediation + " (" + mediationNetwork + ") is different from ad network (" + definedNetwork + ")." + " " + mediation + " is invalid and will not be used.")
    }

    private fun logTagInfo(mediation: String, mediationTag: String, definedTag: String) {
        logger.error("Mediation tag from " + mediation + ": mediationTag: (" + mediationTag + ") definedTag:(" + definedTag + ").")
    }

}
