/*
 * Holds the app's privacy permissions as one resolver per provider type, answers permission
 * queries, opens the privacy center and reports consent through the event dispatcher. The two
 * updatePermissions overloads fill permissionMap, either with one permission for a whole type or
 * with per-provider resolvers. getPermission, logPermissions, buildPermissionJson and the
 * GetCurrentConsent handler read that map back. Three dispatcher events, registered on first
 * access, drive notifyEvent: showing the privacy center, answering a consent request and reporting
 * whether currentConfig enables the center. The center opens as a native GDPR activity or as a web
 * view, depending on the cached configuration's regulation type.
 */
package com.lormeren.appengine.privacymanager

import android.content.Intent
import androidx.core.content.ContextCompat
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterActivity
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterGdprActivity
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.AnalyticsPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.CrashPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.MonetizationPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.PushPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.providertype.ProviderTypePermissionResolver
import com.lormeren.appengine.utils.appendQueryStringField
import com.lormeren.appengine.utils.runOnUIThread
import com.google.gson.Gson
import java.io.Serializable
import java.util.Locale

object PrivacyManager : IEventObserver {
    /**
     * Public and read by openWebView for the URL and loading timeout, and by the availability
     * check. While it is null, the center is reported unavailable and the web view gets null
     * extras.
     */
    var currentConfig: RegulationConfiguration? = null
    internal val logger = Logger.getLogger("AppEngine [PRIVACY]", PrivacyManager::class.java.simpleName)
    /**
     * Holds at most one resolver per ProviderType and is never cleared here. Each
     * updatePermissions call replaces only the types it touches, so resolvers for other types,
     * including those set by the other overload, stay in place.
     */
    private val permissionMap = mutableMapOf<ProviderType, IPermissionResolver>()

    var isGdpr = false
    private var consentLevel: Int? = null

    init {
        // Kotlin runs this block on the object's first access, so these events reach notifyEvent
        // only after PrivacyManager has been referenced once.
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ShowPrivacyCenter", this)
        EventDispatcher.getInstance().addObserver("PrivacyEvent_GetCurrentConsent", this)
        EventDispatcher.getInstance().addObserver("PrivacyEvent_CheckPrivacyCenterAvailability", this)
    }

    /**
     * Sets one permission for all providers of each provider type.
     */
    fun updatePermissions(permissionGroup: PermissionGroup, permissionSource: PermissionSource) {
        permissionMap[ProviderType.ANALYTICS] =
            ProviderTypePermissionResolver(permissionGroup.analytics, permissionSource)
        permissionMap[ProviderType.PUSH] = ProviderTypePermissionResolver(permissionGroup.push, permissionSource)
        permissionMap[ProviderType.CRASH] = ProviderTypePermissionResolver(permissionGroup.crash, permissionSource)
        // A null monetization permission leaves any earlier monetization resolver in place instead
        // of replacing it.
        permissionGroup.monetization?.apply {
            permissionMap[ProviderType.MONETIZATION] =
                ProviderTypePermissionResolver(permissionGroup.monetization, permissionSource)
        }

    }

    /**
     * Sets per-provider permissions for each provider type.
     */
    fun updatePermissions(
        permissions: List<ProviderTypePermission>? = null,
        consentLevel: Int? = 0,
        permissionSource: PermissionSource? = null
    ) {
        // A null list installs nothing, yet consentLevel below is still stored. Every resolver
        // built in this loop gets the same consentLevel and permissionSource.
        permissions?.forEach { type ->
            when (type.providerType) {
                ProviderType.ANALYTICS -> {
                    permissionMap[ProviderType.ANALYTICS] =
                        AnalyticsPermissionResolver(
                            type, consentLevel,
                            permissionSource
                        )
                }
                // Only the monetization resolver also receives the IAB consent string carried by
                // its entry.
                ProviderType.MONETIZATION -> {
                    permissionMap[ProviderType.MONETIZATION] =
                        MonetizationPermissionResolver(
                            type, consentLevel,
                            permissionSource, type.iab.consentString
                        )
                }
                ProviderType.CRASH -> {
                    permissionMap[ProviderType.CRASH] =
                        CrashPermissionResolver(type, consentLevel, permissionSource)
                }
                ProviderType.PUSH -> {
                    permissionMap[ProviderType.PUSH] =
                        PushPermissionResolver(type, consentLevel, permissionSource)
                }
                null -> {
                    // Entries without a provider type are skipped
                }
            }
        }
        PrivacyManager.consentLevel = consentLevel
    }

    fun overridePermission(
        providerType: ProviderType,
        oldPermission: Permission,
        newPermission: Permission,
        permissionSource: PermissionSource
    ) {
        // Types without a resolver are ignored. Only a resolver that the per-provider overload
        // installed for that type is updated; a group resolver is left as it is.
        if (permissionMap[providerType] != null) {
            when (providerType) {
                ProviderType.ANALYTICS -> {
                    (permissionMap[providerType] as? AnalyticsPermissionResolver)?.updatePermissionInfo(
                        oldPermission,
                        newPermission,
                        permissionSource
                    )
                }
                ProviderType.MONETIZATION -> {
                }
                ProviderType.CRASH -> {
                    (permissionMap[providerType] as? CrashPermissionResolver)?.updatePermissionInfo(
                        oldPermission,
                        newPermission,
                        permissionSource
                    )
                }
                ProviderType.PUSH -> {
                    (permissionMap[providerType] as? PushPermissionResolver)?.updatePermissionInfo(
                        oldPermission,
                        newPermission,
                        permissionSource
                    )
                }
            }
        }
    }

    fun getPermission(providerType: ProviderType, provider: String): Permission? {
        // An empty map means no permissions were ever set, so every provider counts as ON. Once
        // any type is set, a type without a resolver yields null. For example, with only ANALYTICS
        // set, getPermission(PUSH, name) returns null rather than ON.
        if (permissionMap.isNotEmpty()) {
            return permissionMap[providerType]?.getPermission(provider)
        } else {
            // If the permission map is empty, we assume the default value
            return Permission.ON
        }
    }

    fun logPermissions() {
        permissionMap.forEach { type ->
            logger.verbose(type.key.toString())
            // A group resolver prints one line covering all providers. A per-provider resolver
            // prints one line per provider, sorted by provider name through toSortedMap.
            when (val resolver = type.value) {
                is ProviderTypePermissionResolver -> {
                    val permission = resolver.permission
                    val permissionSource = resolver.permissionSource
                    logger.verbose("\t- [$permission]  [$permissionSource]  All providers")
                }
                is AbstractProviderPermissionResolver -> {
                    val providerPermission = resolver.permissionMap.toSortedMap()
                    providerPermission.forEach { provider ->
                        val permission = provider.value.permission
                        val permissionSource = provider.value.permissionSource
                        val provider = provider.key
                        logger.verbose("\t- [$permission]  [$permissionSource]  $provider")
                    }
                }
            }
        }
    }

    private fun showPrivacyCenter() {
        val configuration = PrivacyCacheManager.configuration
        // A missing cached configuration falls back to the native GDPR screen, the same as an
        // explicit GDPR regulation. Any other regulation type opens the web-based center.
        if (configuration == null || configuration.regulationType.equals("GDPR")) {
            openViewGoogle()
            // The permission log and the PrivacyGdpr call run on the current activity's UI thread,
            // after the GDPR activity start has been requested.
            runOnUIThread(AppEngine.instance().activity) {
                PrivacyManager.logPermissions()
                PrivacyGdpr.showPrivacyCenter(PrivacyCenterConsentInfo())
            }
        } else {
            openWebView()
        }
    }

    private fun openViewGoogle() {
        val intent =
            Intent(AppEngine.instance().applicationContext, PrivacyCenterGdprActivity::class.java).apply {
                putExtra("isGdp", true)
            }
        ContextCompat.startActivity(AppEngine.instance().activity, intent, null)
    }

    private fun openWebView() {
        val intent =
            Intent(AppEngine.instance().applicationContext, PrivacyCenterActivity::class.java).apply {
                putExtra(
                    "url",
                    PrivacyManager.currentConfig?.packageConfig?.url?.appendQueryStringField("page", "privacy-center")
                )
                // The cast to Serializable? makes putExtra pick its Serializable overload, so a
                // missing timeout is passed as null.
                putExtra("packageLoadingTimeout", PrivacyManager.currentConfig?.packageLoadingTimeout as Serializable?)
                putExtra("consentJson", buildPermissionJson())
            }
        ContextCompat.startActivity(AppEngine.instance().activity, intent, null)
    }

    internal fun buildPermissionJson(): String {
        // Builds json from component current status.

        // Case 1: We already have consent cached. It has priority
        PrivacyCacheManager.getConsent()?.apply {
            // A cached consent takes priority over in-memory state. The !! assertions require its
            // permissions and consent level to be non-null, and consentScreen is sent as text.
            return Gson().toJson(
                SimpleUserConsent(
                    permissions!!,
                    consentLevel!!,
                    consentScreen.toString()
                )
            )
        }

        // Case 2: Get current consent in memory
        permissionMap.apply {
            if (this.size > 0) {
                val firstEntry = entries.first()
                // Only group-style resolvers are serialized, and the first entry decides this for
                // the whole map. Each type is keyed by its lowercased ProviderType string and
                // paired with its resolver's permission.
                if (firstEntry.value is ProviderTypePermissionResolver) {
                    val map = mutableMapOf<String, Permission?>()
                    entries.forEach {
                        map[it.key.toString().lowercase(Locale.ROOT)] =
                            it.value.getPermission("")
                    }
                    return Gson().toJson(map)
                }
            }
        }

        // Case 3: No cached or in-memory consent
        logger.error("Could not build permission Json. Invalid state!")
        // Per-provider resolvers with no cached consent also end up here, so the web view then
        // receives an empty consentJson.
        return ""
    }

    override fun notifyEvent(event: Event) {
        when (event.type) {
            "PrivacyEvent_ShowPrivacyCenter" -> {
                showPrivacyCenter()
            }
            "PrivacyEvent_GetCurrentConsent" -> {
                val attrs = event.attributes
                // The request must carry providerTypes, a map from provider-type value to provider
                // names. Without it, nothing is posted back.
                if (attrs == null || !attrs.containsKey("providerTypes")) {
                    logger.error("GetCurrentConsent 'providerTypes' (Map<String, List<String>>) attribute not found! ")
                    return
                }
                // This is an unchecked cast: a value of another shape throws here, or later when
                // its elements are read.
                val providers: Map<String, List<String>> = attrs["providerTypes"] as Map<String, List<String>>
                // newMap mirrors the request as type key to provider name to permission text, with
                // every entry starting as null.
                val newMap = mutableMapOf<String, MutableMap<String, String?>>()
                providers.forEach { map ->
                    val internalMap = mutableMapOf<String, String?>()
                    map.value.forEach {
                        internalMap[it] = null
                    }
                    newMap[map.key] = internalMap
                }

                providers.forEach { providerList ->
                    providerList.value.forEach { providerName ->
                        val localPermMap = permissionMap[ProviderType.fromValue(providerList.key)]
                        // One unknown or unset type aborts the whole reply. CurrentConsent is then
                        // posted without the map and the handler returns, so no partial result is
                        // sent.
                        if (localPermMap != null) {
                            // Kotlin's toString on a null permission yields the text "null" rather
                            // than a null value.
                            newMap[providerList.key]!![providerName] = localPermMap.getPermission(providerName).toString()
                        } else {
                            logger.error("Provider from type '${providerList.key}' privacy info note found!")
                            EventDispatcher.getInstance().postEvent("PrivacyEvent_CurrentConsent", this)
                            return
                        }
                    }
                }
                // The reply keeps the request's own keys. For example, a request for analytics
                // with providers a and b yields analytics mapped to a and b, each with its
                // permission text.
                EventDispatcher.getInstance().postEvent("PrivacyEvent_CurrentConsent", this, newMap)
            }
            "PrivacyEvent_CheckPrivacyCenterAvailability" -> {
                val config = currentConfig
                // Only an explicit true enables the center; a null config or a null flag reports
                // it unavailable.
                if (config?.privacyCenterEnabled == true) {
                    EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterAvailable", this)
                } else {
                    EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterUnavailable", this)
                }
            }
        }
    }
}
