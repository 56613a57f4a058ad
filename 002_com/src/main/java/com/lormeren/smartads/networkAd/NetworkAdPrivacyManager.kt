/*
 * Pushes the user's privacy choices into each bundled ad network SDK in one pass.
 * updatePrivacyConsent first reads two inputs: the stored IAB TCF gdprApplies flag and TC string
 * from shared preferences, and the AppLovin monetization permission from PrivacyManager. It then
 * hands one or both to a private helper per network. Some helpers ignore both inputs and
 * apply fixed settings. The object keeps no state besides its logger, so each call reapplies every
 * setting from scratch.
 */
package com.lormeren.smartads.networkAd

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.model.GDPR
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.utils.SharedPreferenceHandler
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.consent
import com.lormeren.smartads.entity.NetworkModel
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.inmobi.sdk.InMobiSdk
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings
import org.json.JSONException
import org.json.JSONObject

/**
 * Manages privacy and consent settings for various ad networks.
 * 
 * This class handles the configuration of privacy settings across different ad networks
 * based on user consent preferences. It integrates with the PrivacyManager to retrieve
 * consent information and applies appropriate settings to each ad network SDK.
 */
internal class NetworkAdPrivacyManager {
    /**
     * gdprApplies is the stored IAB TCF gdprApplies check, not a user choice; gdprString is the raw TC
     * string and may be null.
     */
    private data class PrivacyData constructor(val gdprApplies: Boolean, val gdprString: String?)

    companion object {
        private val logger = Logger.getLogger("SmartAds", "NetworkAdPrivacyManager")

        fun updatePrivacyConsent(context: Context) {
            val privacyData = extractPrivacyData()
            // The AppLovin entry under the monetization provider decides consent for every network
            // that takes a plain yes or no; a missing permission or result counts as no consent.
            val hasMonetizationConsent = PrivacyManager.getPermission(ProviderType.MONETIZATION, NetworkModel.APPLOVIN.privacyName)?.consent() ?: false
            
            logger.verbose("[PRIVACY] Updating consent: AppLovin MAX = $hasMonetizationConsent, Admob = $hasMonetizationConsent")
            
            // Update privacy settings for each network
            updateAppLovinMaxConsent(context, hasMonetizationConsent)
            // Amazon setup does not depend on consent: it is configured the same way on every
            // call, with testing tied to AdTypeManager.testModel.
            updateAmazonConsent()
            // Chartboost gets the gdprApplies flag rather than the monetization permission.
            updateChartboostConsent(context, privacyData.gdprApplies)
            updateDTExchangeConsent(privacyData, hasMonetizationConsent)
            updateInMobiConsent(privacyData, hasMonetizationConsent)
            updateVungleConsent(hasMonetizationConsent)
            updateMintegralConsent(context, hasMonetizationConsent)
            updatePangleConsent(hasMonetizationConsent)
            updateUnityAdsConsent(context, hasMonetizationConsent)
            updateMolocoConsent(hasMonetizationConsent)
        }
        
        private fun extractPrivacyData(): PrivacyData {
            val sharedPrefs = SharedPreferenceHandler()
            // Only a stored value of exactly 1 yields true; any other value yields false.
            val gdprApplies = sharedPrefs.getInt("IABTCF_gdprApplies") == 1
            val gdprString = sharedPrefs.getStr("IABTCF_TCString")
            return PrivacyData(gdprApplies, gdprString)
        }

        /**
         * Called with the monetization permission, which becomes AppLovin's user-consent flag.
         */
        private fun updateAppLovinMaxConsent(context: Context, hasUserConsent: Boolean) {
            AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
        }

        private fun updateAmazonConsent() {
            val mraidList = arrayOf("1.0", "2.0", "3.0")
            AdRegistration.setMRAIDSupportedVersions(mraidList)
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.enableTesting(AdTypeManager.testModel)
        }

        private fun updateChartboostConsent(context: Context, gdprApplies: Boolean) {
            // Maps gdprApplies true to NON_BEHAVIORAL and false to BEHAVIORAL.
            Chartboost.addDataUseConsent(
                context,
                GDPR(if (gdprApplies) GDPR.GDPR_CONSENT.NON_BEHAVIORAL else GDPR.GDPR_CONSENT.BEHAVIORAL)
            )
        }

        private fun updateDTExchangeConsent(privacyData: PrivacyData, hasMonetizationConsent: Boolean) {
            // The monetization permission and the raw TC string, possibly null, are forwarded.
            InneractiveAdManager.setGdprConsent(hasMonetizationConsent)
            InneractiveAdManager.setGdprConsentString(privacyData.gdprString)
        }

        private fun updateInMobiConsent(privacyData: PrivacyData, hasMonetizationConsent: Boolean) {
            val consentObject = JSONObject()
            // If a put fails, the error is logged and the object built so far is still sent below,
            // so InMobi gets an update on every call.
            try {
                consentObject.apply {
                    put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, hasMonetizationConsent)
                    // Example: a stored gdprApplies of 1 gives gdpr "1"; any other value gives
                    // "0". The availability flag follows the monetization permission.
                    put("gdpr", if (privacyData.gdprApplies) "1" else "0")
                }
            } catch (e: JSONException) {
                logger.error("[PRIVACY] Failed to create InMobi consent object: ${e.message}")
            }
            InMobiConsent.updateGDPRConsent(consentObject)
        }

        private fun updateVungleConsent(hasUserConsent: Boolean) {
            // Called with the monetization permission; the second argument is a fixed string.
            VunglePrivacySettings.setGDPRStatus(hasUserConsent, "v1.0.0")
        }

        private fun updateMintegralConsent(context: Context, hasConsent: Boolean) {
            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            // Update consent status for personalized ads
            mBridgeSDK.setConsentStatus(context, if (hasConsent) 1 else 0)
            // Do-not-track is set to true on every call, whatever the consent.
            mBridgeSDK.setDoNotTrackStatus(true)
        }

        private fun updatePangleConsent(hasMonetizationConsent: Boolean) {
            PangleMediationAdapter.setGDPRConsent(if (hasMonetizationConsent) 1 else 0)
            // PA consent is fixed at 0 whatever the input; only the GDPR value follows the
            // monetization permission, as 1 or 0.
            PangleMediationAdapter.setPAConsent(0)
        }

        private fun updateUnityAdsConsent(context: Context, hasMonetizationConsent: Boolean) {
            // The gdpr.consent key follows the monetization permission; a missing permission
            // counts as no consent.
            MetaData(context).apply {
                set("gdpr.consent", hasMonetizationConsent)
                commit()
            }
        }

        private fun updateMolocoConsent(hasMonetizationConsent: Boolean){
            // Moloco gets the monetization permission as user consent, with do-not-sell fixed to
            // true.
            MolocoPrivacy.setPrivacy(
                MolocoPrivacy.PrivacySettings(
                    isUserConsent = hasMonetizationConsent,
                    isDoNotSell = true
                )
            )
        }
    }
}
