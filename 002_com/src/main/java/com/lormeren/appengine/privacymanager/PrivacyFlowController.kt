/*
 * Runs the privacy flow from the app's start. PrivacyFlowController loads the regulation
 * configuration from the privacy server (on failure the cached one, else the bundled default in
 * the older country format, converted below), applies its permissions, starts InitialConsentActivity
 * when the regulation requires a consent that is not cached yet, and caches and sends the consent
 * given.
 */
package com.lormeren.appengine.privacymanager

import android.content.Intent
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.http.LoadStatus
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.activity.InitialConsentActivity
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.CountryRegulationOld
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentVO
import com.lormeren.appengine.utils.FileManager

// Maps an old-format country regulation onto a configuration with every permission group set to ON.
private fun convertDataRegulationOld(configConvert: CountryRegulationOld): RegulationConfiguration {
    // A missing countryRegulation leaves configId at 0 and both flags null. The three
    // PermissionGroup arguments are identical, so every group grants ON to analytics, push, crash
    // and monetization.
    return RegulationConfiguration(
            configConvert.countryRegulation?.configId ?: 0,
            null,
            configConvert.countryRegulation?.consentRequired,
            null,
            "",
            configConvert.countryRegulation?.privacyCenterEnabled,
            0,
            null,
            PermissionGroup(
                analytics = Permission.ON,
                push = Permission.ON,
                crash = Permission.ON,
                monetization = Permission.ON
            ),
            PermissionGroup(
                analytics = Permission.ON,
                push = Permission.ON,
                crash = Permission.ON,
                monetization = Permission.ON
            ),
            PermissionGroup(
            analytics = Permission.ON,
            push = Permission.ON,
            crash = Permission.ON,
            monetization = Permission.ON
        ),
            null,
            false
    )
}

class PrivacyFlowController : InitialConsentActivity.InitialConsentActivityListener, IEventObserver {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]", PrivacyFlowController::class.java.simpleName)

    private val privacyService = PrivacyService()

    var initialConsentMetrics: LoadMetrics? = null
        private set

    var regulationConfigMetrics: LoadMetrics? = null
        private set

    var initialConsentLoadAttempts: Int = 0
        private set

    init {
        EventDispatcher.getInstance().addObserver("PrivacyEvent_InitialConsentReplied", this)
        EventDispatcher.getInstance().addObserver("PrivacyEvent_InitialConsentFailedToPresent", this)
        // PrivacyManager observes the privacy center events from its first access.
        PrivacyManager.logger.verbose("Privacy flow created")
    }

    fun start() {
        val applicationInfo = ApplicationInfo.getInstance()
        privacyService.loadConfiguration(applicationInfo.appIdentifier, applicationInfo.appVersion,
            AppEngine.instance().advertisingId,
            { configuration, metrics ->
                regulationConfigMetrics = metrics
                PrivacyCacheManager.saveConfiguration(configuration)
                applyConfiguration(configuration)
            },
            { metrics ->
                regulationConfigMetrics = metrics
                val configuration = PrivacyCacheManager.configuration
                    ?: FileManager.readDefaultPrivacyConfigurationFile()?.let { convertDataRegulationOld(it) }
                if (configuration == null) {
                    logger.warn("No privacy configuration: every provider keeps its default permission")
                } else {
                    applyConfiguration(configuration)
                }
            }
        )
    }

    private fun applyConfiguration(configuration: RegulationConfiguration) {
        PrivacyManager.currentConfig = configuration
        if (configuration.consentRequired != true) {
            PrivacyManager.updatePermissions(configuration.defaultPermissions, PermissionSource.CONFIGURATION)
            postConsentChanged()
            return
        }
        val consent = PrivacyCacheManager.getConsent()
        if (consent != null && consent.configId == configuration.configId) {
            applyConsent(consent, configuration.overrideConsent, configuration.regulationType, PermissionSource.CACHED_CONSENT)
            sendPendingConsent()
            postConsentChanged()
            return
        }
        PrivacyManager.updatePermissions(configuration.waitingConsentPermissions, PermissionSource.CONFIGURATION)
        showInitialConsent(configuration)
    }

    private fun showInitialConsent(configuration: RegulationConfiguration) {
        val url = configuration.packageConfig?.url
        try {
            requireNotNull(url) { "The configuration has no consent page" }
            val context = AppEngine.instance().applicationContext
            val intent = Intent(context, InitialConsentActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("url", url)
                configuration.packageLoadingTimeout?.let { putExtra("packageLoadingTimeout", it) }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            logger.error(e, "Initial consent could not be presented")
            EventDispatcher.getInstance().postEvent("PrivacyEvent_InitialConsentFailedToPresent", this)
        }
    }

    /**
     * Caches the consent, applies its permissions and sends it. The caller posts
     * PrivacyEvent_ConsentChanged.
     */
    fun handleNewConsent(consent: UserConsent, overrideConsent: Boolean, regulationType: String?) {
        PrivacyCacheManager.saveConsent(consent)
        applyConsent(consent, overrideConsent, regulationType, PermissionSource.USER_CONSENT)
        sendPendingConsent()
    }

    private fun applyConsent(consent: UserConsent, overrideConsent: Boolean, regulationType: String?,
                             permissionSource: PermissionSource) {
        PrivacyManager.isGdpr = regulationType == "GDPR"
        PrivacyManager.updatePermissions(consent.permissions, consent.consentLevel, permissionSource)
        // When the configuration overrides the consent, the providers turned off still run in
        // safe mode.
        if (overrideConsent) {
            consent.permissions?.mapNotNull { it.providerType }?.forEach {
                PrivacyManager.overridePermission(it, Permission.OFF, Permission.SAFE, PermissionSource.CONFIGURATION)
            }
        }
    }

    /**
     * The pending consent stays cached until the privacy server accepts it, and is sent again on
     * the next start.
     */
    private fun sendPendingConsent() {
        val consent = PrivacyCacheManager.getPendingConsent() ?: return
        val applicationInfo = ApplicationInfo.getInstance()
        val consentVO = ConsentVO(AppEngine.instance().advertisingId, applicationInfo.appVersion, "ANDROID",
            consent.configId, consent.packageConfig?.id, consent.packageConfig?.revision,
            consent.consentLevel, consent.permissions, consent.consentScreen)
        privacyService.postLoadConsent(applicationInfo.appIdentifier, consentVO,
            onSuccess = { logger.verbose("Consent sent") },
            onFailure = { logger.warn("Consent not sent, it stays pending") })
    }

    private fun postConsentChanged() {
        PrivacyManager.logPermissions()
        EventDispatcher.getInstance().postEvent("PrivacyEvent_ConsentChanged", this)
    }

    override fun notifyEvent(event: Event) {
        val configuration = PrivacyManager.currentConfig ?: return
        when (event.type) {
            "PrivacyEvent_InitialConsentReplied" -> {
                val reply = event.attributes?.get("consent") as? SimpleUserConsent ?: return
                handleNewConsent(
                    UserConsent(configuration.configId, configuration.packageConfig, reply.consentLevel,
                        reply.permissions, reply.consentScreen),
                    configuration.overrideConsent, configuration.regulationType)
                postConsentChanged()
            }
            "PrivacyEvent_InitialConsentFailedToPresent" -> {
                // A failure after the consent was given (a late timeout) changes nothing.
                if (PrivacyCacheManager.getConsent()?.configId == configuration.configId) return
                PrivacyManager.updatePermissions(configuration.failedConsentPermissions, PermissionSource.CONFIGURATION)
                postConsentChanged()
            }
        }
    }

    override fun onLoadingInitialConsentStarted() {
        initialConsentLoadAttempts++
        initialConsentMetrics = LoadMetrics().apply { onLoadStarted() }
    }

    override fun onLoadingInitialConsentSuccess() {
        initialConsentMetrics?.onLoadSuccess()
    }

    override fun onLoadingInitialConsentError() {
        initialConsentMetrics?.onLoadError(LoadStatus.ERROR)
    }

    override fun onLoadingInitialConsentTimeout() {
        initialConsentMetrics?.onLoadError(LoadStatus.TIMEOUT)
    }

    override fun onInitialConsentShow() {
        logger.verbose("Initial consent shown")
    }

    override fun onInitialConsentClosed() {
        logger.verbose("Initial consent closed")
    }
}
