/*
 * Runs interstitial ads for a set of named placements, where each placement either has its own tag
 * list or falls back to the shared "GLOBAL" entry. At construction it builds one metrics buffer
 * and one ad loader per placement model and starts them fetching. Loaded ads come back through
 * onAdLoaded and are parked in placementNetworkAdModels. tryToShow picks the placement's own ad or
 * the GLOBAL one, marks the placement active and hands the ad to the presenter. The presenter's
 * callbacks then send tracking events, notify controllerListener, release the active placement and
 * reset and refetch the loader so the next ad gets loaded.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenterListener
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.entity.releaseClosedAd
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.io.UnsupportedEncodingException

/**
 * Controller for one ad format; it acts as listener for both the loaders it creates and the
 * presenter it owns.
 */
class InterstitialAdController(
    controllerListener: AdTypeControllerListener,
    tags: List<String>?,
    networks: List<String>?,
    placements: List<String>,
    displayProbabilities: List<Int>,
    eventsToEnable: Int,
    cooldownInSec: Int,
    retryIntervalInSec: Int,
    retryIntervalWithAdInSec: Int,
    satisfactionPolicies: List<SatisfactionPolicy>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    networkRequestTimeoutInSec: Int? = null,
    presenter: InterstitialPresenter? = null,
    logger: SmartAdsLogger? = null,
    placementsModel: ArrayList<PlacementModel>? = null,
    placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    placementMetricModels: ArrayList<PlacementMetricModel>? = null
) : FullscreenAdTypeController(controllerListener), AdLoaderListener,
    InterstitialPresenterListener, AdLoaderPlacement {
    val tags: List<String>?
    val networks: List<String>?
    var loader: AdLoader? = null

    /**
     * Both retry intervals and the satisfaction policies are passed unchanged to each
     * CrazyfallAdLoader built in createNetWorkAd.
     */
    val retryIntervalInSec: Int
    val retryIntervalWithAdInSec: Int
    val satisfactionPolicies: List<SatisfactionPolicy>
    /**
     * Passed with the timeout to ControllerHelper when each placement's network ad interceptors
     * are built.
     */
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?
    val networkRequestTimeoutInSec: Int?
    private val placementsModel: ArrayList<PlacementModel>?
    private val placementLoaders: ArrayList<PlacementLoaderModel>?
    private val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>?
    private val placementMetricModels: ArrayList<PlacementMetricModel>?
    private var networkAdInterceptors: List<NetworkAdInterceptor>? = null
    private var adLoaderInterceptors: List<AdLoaderInterceptor>? = null

    /**
     * Overwritten by each createNetWorkAd call, so after construction it holds only the last
     * placement's ads, and destroy() self-destroys only those.
     */
    private var networkAds: List<NetworkAd>? = null
    private val logger: SmartAdsLogger
    override val adFormat: String = AdTypeModel.INTERSTITIAL.eventValue
    /**
     * Set when an ad is handed to the presenter and cleared on close or error; it is sent with
     * impression-miss events.
     */
    private var currentAd: NetworkAd? = null
    private var dismissProtectionIsPresenting = false

    // Placement validation
    private val activePlacements: MutableSet<String> = mutableSetOf()
    /**
     * Maps each active requested placement to the placement used for loading; entries are added
     * and removed together with activePlacements.
     */
    private val placementMappings = mutableMapOf<String, String>()

    /**
     * Set by getNetWorkPlacement: true only when the returned ad came from the GLOBAL entry.
     */
    private var isGlobalTag: Boolean = false

    /**
     * Must be assigned before createLoadPlacement runs, because createNetWorkAd casts it to the
     * viewer listener for every network ad.
     */
    val presenter: InterstitialPresenter


    init {
        this.tags = tags
        this.networks = networks
        this.retryIntervalInSec = retryIntervalInSec
        this.retryIntervalWithAdInSec = retryIntervalWithAdInSec
        this.satisfactionPolicies = satisfactionPolicies
        this.networkRequestCounterConfigs = networkRequestCounterConfigs
        this.networkRequestTimeoutInSec = networkRequestTimeoutInSec
        this.placementsModel = placementsModel
        this.placementLoaders = placementLoaders
        this.placementNetworkAdModels = placementNetworkAdModels
        this.placementMetricModels = placementMetricModels
        this.logger = logger ?: DefaultLogger(
            InterstitialAdController::class.java.simpleName,
            AdTypeModel.INTERSTITIAL.logValue
        )
        // Construction needs at least one source of ads: either a non-empty network list or a
        // non-empty list of placement ad models.
        if ((networks == null || networks.isEmpty()) && (placementNetworkAdModels == null || placementNetworkAdModels.isNullOrEmpty())) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing " + javaClass.simpleName)
        this.logger.verbose("PlacementsModel : " + placementsModel?.size)
        this.placements = placements
        this.logger.verbose(placements.toString())
        // The default presenter gets the placement list, display probabilities, event threshold
        // and cooldown, and reports back to this controller.
        this.presenter = presenter ?: InterstitialPresenter(
            placements, displayProbabilities, eventsToEnable, cooldownInSec, this
        )

        // Any failure while building loaders, for example a null placement name, tag list or
        // network list hitting `!!`, is logged and swallowed. The controller is then still
        // created, but only the loaders assigned before the failure exist.
        try {
            createLoadPlacement()
            this.requestLoaderToFetch()
        } catch (e: Exception) {
            this.logger.error(e.message.toString())
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when an ad was handed to the presenter. False covers three cases: a
     * placement that is already active, a presenter refusal, or no ready ad; only the last sends
     * an AD_FAILED_TO_LOAD impression-miss event.
     */
    fun tryToShow(placement: String): Boolean {
        logger.debug("Trying to show ad [placement = $placement]")

        if (!validatePrerequisites(placement)) {
            return false
        }

        val ad = obtainValidAd(placement) ?: run {
            if (isNetworkPlacement(placement) == true) {
                logger.debug("Private tag list has no ads ready to be presented")
            } else {
                logger.debug("No ad ready to be presented! Impression missed!")
            }
            CustomEventHelper.sendImpressionMissEvent(
                ImpressionMissReason.AD_FAILED_TO_LOAD,
                placement,
                currentAd,
                getPlacementAdLoaderMetricsBuffer(placement)
            )
            return false
        }

        // Associate the found ad with the placement
        ad.placementName = placement

        // Reads the placement name back from the ad; GLOBAL is used only if that comes back null.
        val actualPlacement = ad.placementName ?: "GLOBAL"
        return initiateAdPresentation(placement, actualPlacement, ad)
    }

    /**
     * Validates if prerequisites are met to show an ad for the given placement.
     */
    private fun validatePrerequisites(placement: String): Boolean {
        logger.verbose("Validating if ad can be shown for placement: $placement")

        // Blocks a second show for the same placement until its ad closes or fails, since the
        // placement stays in activePlacements until then.
        if (isIgnoreValidateFiredPlacement(placement)) {
            logger.verbose("(WARNING) IGNORING placement: $placement")
            return false
        }

        // The presenter's event counter is bumped on every attempt that gets past the active
        // check, before canShow decides, so refused attempts still count.
        presenter.incrementEventsToEnable()
        return presenter.canShow(placement)
    }

    /**
     * Obtains a valid ad for the given placement.
     */
    private fun obtainValidAd(placement: String): NetworkAd? {
        // A placement with its own ad model looks itself up; any other placement goes straight to
        // the GLOBAL entry.
        return if (isNetworkPlacement(placement) == true) {
            logger.verbose("Placement $placement has private tag list")
            getNetWorkPlacement(placement)
        } else {
            logger.verbose("Placement $placement does not have a private tag list")
            getNetWorkPlacement("GLOBAL")
        }
    }

    /**
     * Initiates the ad presentation process.
     */
    private fun initiateAdPresentation(
        requestedPlacement: String,
        actualPlacement: String,
        ad: NetworkAd
    ): Boolean {
        // Called with one argument, so the placement maps to itself in placementMappings. The
        // method returns true as soon as the presenter is asked to show; success or failure
        // arrives later through the presenter callbacks.
        addValidateFiredPlacement(actualPlacement)
        currentAd = ad
        presenter.show(requestedPlacement, ad)
        return true
    }

    /**
     * The fetch is posted to the UI thread; a null loader makes this a no-op.
     */
    override fun requestLoaderToFetchPlacement(loader: AdLoader?) {
        runOnUIThread {
            loader?.fetch()
        }
    }

    /**
     * Starts every placement loader on the UI thread; entries without a loader are skipped, but
     * their start is still logged.
     */
    override fun requestLoaderToFetch() {
        runOnUIThread {
            placementLoaders?.forEach { adLoaderPlacement ->
                adLoaderPlacement.placementLoader?.fetch()
                logger.verbose("Starting loader for placement ${adLoaderPlacement.placementName}")
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    override fun createLoadPlacement() {
        // The metrics buffer has to be created first, because createNetWorkAd reads the
        // interceptors that createMetricsBufferPlacement stores. The new loader is attached to
        // every placementLoaders entry with exactly the same name (case-sensitive).
        placementsModel?.forEach { placement ->
            logger.verbose("Creating loader for placement ${placement.placementName}")
            createMetricsBufferPlacement(placement.placementName!!)
            val loaderPlacement: AdLoader =
                createNetWorkAd(
                    tags = placement.tagsPlacement!!,
                    networks = placement.netWorksPlacement!!,
                    placementName = placement.placementName
                )
            placementLoaders?.forEach {
                if (it.placementName == placement.placementName) {
                    it.placementLoader = loaderPlacement
                }
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    override fun createNetWorkAd(
        tags: List<String>,
        networks: List<String>,
        placementName: String?
    ): AdLoader {
        // Uses the placement's own interceptors if it is a network placement, else GLOBAL's; `!!`
        // throws if neither metric model exists.
        val networkAdInterceptor = getPlacementNetworkAdInterceptor(placementName!!)
        networkAds = ControllerHelper.createNetworkAds(
            adType = AdTypeModel.INTERSTITIAL,
            networks = networks,
            tags = tags,
            interceptors = networkAdInterceptor!!,
            viewerListener = presenter as NetworkAdViewerListener,
            placementName = placementName
        )
        // The Crazyfall loader reports to this controller and is wrapped so the placement's loader
        // interceptors, including its metrics buffer, see its events.
        return loader ?: InterceptableAdLoader(
            realLoader = CrazyfallAdLoader(
                networkAds = networkAds!!,
                retryIntervalInSec = this@InterstitialAdController.retryIntervalInSec,
                retryIntervalWithAdInSec = this@InterstitialAdController.retryIntervalWithAdInSec,
                adType = AdTypeModel.INTERSTITIAL,
                satisfactionPolicies = satisfactionPolicies,
                adLoaderListener = this
            ),
            interceptorList = getPlacementadLoaderInterceptors(placementName)
        )
    }

    override fun onFailedToLoadAllTags() {

    }

    /**
     * Pauses every placement loader; entries without a loader are skipped.
     */
    override fun pausePlacementsLoader() {
        placementLoaders?.forEach {
            it.placementLoader?.pause()
        }
    }

    /**
     * Resumes every loader except the named one, compared ignoring case. On dismissal that loader
     * has just been reset and asked to fetch by resetLoaderPlacement.
     */
    override fun resumePlacementsLoader(placement: String) {
        placementLoaders?.forEach {
            if (!it.placementName.equals(placement, ignoreCase = true)) {
                it.placementLoader?.resume()
            }
        }
    }

    override fun resumePlacementsLoader() {
        placementLoaders?.forEach {
            it.placementLoader?.resume()
        }
    }

    override fun destroyPlacementsLoaders() {
        placementLoaders?.forEach {
            it.placementLoader?.destroy()
            logger.verbose("Destroy loader for placement ${it.placementName}")
        }
    }

    /**
     * pause, resume and destroy all post their work to the UI thread rather than running it
     * inline.
     */
    override fun pause() = runOnUIThread { pausePlacementsLoader() }

    override fun resume() = runOnUIThread { resumePlacementsLoader() }

    override fun destroy() = runOnUIThread {
        logger.verbose("Destroying Interstitial structure (controller, presenter and loader)")
        loader?.destroy()
        presenter.destroy()
        networkAdInterceptors?.forEach { it.selfDestroy() }
        adLoaderInterceptors?.forEach { it.selfDestroy() }
        networkAds?.forEach { it.selfDestroy() }
    }

    /**
     * Stores the ad under the placement model whose name matches the ad's placementName; an ad
     * with no matching model is not stored.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        logger.verbose("Placement ${networkAd.placementName} loaded an ad!")
        setNetWorkAdPlacement(networkAd)
    }

    /**
     * A user leaving the app through the ad is reported as a click event.
     */
    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String) {
        sendEvent(
            "AdvertisingEvent_Click",
            CustomEventHelper.buildClickParamMap(
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                networkAd = networkAd,
            )
        )
    }

    /**
     * The listener is told first, then the impression event is sent with the metrics buffer found
     * for the ad's own placement name.
     */
    override fun onAdOpened(networkAd: NetworkAd, placement: String) {
        logger.debug("Ad successfully displayed for placement: $placement")
        controllerListener.onFullscreenAdPresentationStart(this, placement)
        trackSuccessfulImpression(networkAd, placement)
    }

    /**
     * `!!` requires the ad to carry a placement name by the time it opens; tryToShow sets one
     * before presenting.
     */
    private fun trackSuccessfulImpression(networkAd: NetworkAd, placement: String) {
        sendEvent(
            "AdvertisingEvent_Impression",
            CustomEventHelper.buildImpressionParamMap(
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                networkAd = networkAd,
                metrics = getPlacementAdLoaderMetricsBuffer(networkAd.placementName!!)
            )
        )
    }

    override fun onAdPresentationError(
        networkAd: NetworkAd?,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        logger.error("Error presenting ad: " + error.msg + "; " + error.type)
        handleErrorDuringNetworkAdPresentation(
            networkAd = networkAd,
            placement = placement,
            error = error
        )
    }


    /**
     * Releases the active placement, clears the current ad and refetches. The GLOBAL loader is
     * forced when the failing placement is "GLOBAL" but it was entered under another name.
     */
    private fun cleanUpAfterError(placement: String) {
        val originalPlacement = findOriginalPlacementForActual(placement) ?: placement
        removeValidateFiredPlacement(originalPlacement)
        currentAd = null
        dismissProtectionIsPresenting = false
        resetLoaderPlacement(placement, placement == "GLOBAL" && originalPlacement != "GLOBAL")
    }

    /**
     * Order: the miss event goes out first, then the listener is notified, then state is cleaned
     * and the loader restarted.
     */
    private fun handleErrorDuringNetworkAdPresentation(
        networkAd: NetworkAd?,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        CustomEventHelper.sendImpressionMissEvent(
            impressionMissReason = error.type,
            placement = placement,
            currentAd = networkAd,
            metricBuffer = getPlacementAdLoaderMetricsBuffer(placement)
        )
        controllerListener.onFullscreenAdPresentationError(this, placement)
        cleanUpAfterError(placement)
    }

    override fun onAdClosed(networkAd: NetworkAd, placement: String) {
        logger.verbose("Ad closed for $placement")
        controllerListener.onFullscreenAdClosed(this, placement)
        cleanUpAfterDismissal(networkAd, placement)
    }

    /**
     * Example: an ad named "shop" closes, so "shop" is released, its own loader is reset and
     * refetched if it is a network placement (else GLOBAL's), and every other loader is resumed.
     */
    private fun cleanUpAfterDismissal(networkAd: NetworkAd, placement: String) {
        val actualPlacement = networkAd.placementName ?: "GLOBAL"
        val originalPlacement = findOriginalPlacementForActual(actualPlacement) ?: placement
        removeValidateFiredPlacement(originalPlacement)
        currentAd = null
        dismissProtectionIsPresenting = false
        // With its entry's name back, a GLOBAL ad restarts the GLOBAL loader.
        placementNetworkAdModels?.releaseClosedAd(networkAd)
        resetLoaderPlacementBasedOnType(networkAd, actualPlacement)
        resumePlacementsLoader(actualPlacement)
    }

    /**
     * Ads whose placementName equals "GLOBAL" in any case force the GLOBAL loader to restart; all
     * others restart the loader chosen from the placement name.
     */
    private fun resetLoaderPlacementBasedOnType(networkAd: NetworkAd, placement: String) {
        if (networkAd.placementName.equals("GLOBAL", ignoreCase = true)) {
            resetLoaderPlacement(placement, true)
        } else {
            resetLoaderPlacement(placement, false)
        }
    }

    /**
     * Expiry goes through the same path as a presentation failure, with reason AD_EXPIRED. A null
     * placementName becomes the string "null".
     */
    override fun onAdExpired(networkAd: NetworkAd) {
        logger.verbose("ad_expired placement ${networkAd.placementName} ")
        val placement = networkAd.placementName.toString()
        handleErrorDuringNetworkAdPresentation(
            networkAd = networkAd,
            placement = placement,
            error = NetworkAdPresentationError(
                ImpressionMissReason.AD_EXPIRED,
                "Ad expired for placement: $placement"
            )
        )
    }

    /**
     * Generic ad errors are reported as AD_PRESENTATION_ERROR through the same cleanup path as
     * expiry.
     */
    override fun onAdErrorGeneric(networkAd: NetworkAd, error: String) {
        logger.verbose("ad_load_error  error=[$error] placement = [${networkAd.placementName}] ")
        val placement = networkAd.placementName.toString()
        handleErrorDuringNetworkAdPresentation(
            networkAd = networkAd,
            placement = placement,
            error = NetworkAdPresentationError(
                ImpressionMissReason.AD_PRESENTATION_ERROR,
                "Error presenting placement $placement: $error"
            )
        )
    }

    /**
     * Each paid-revenue callback is forwarded as a revenue event built from the ad.
     */
    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        sendEvent(
            "AdvertisingEvent_AdRevenue",
            CustomEventHelper.buildTrackerRevenueParamMap(AdTypeModel.INTERSTITIAL, networkAd)
        )
    }

    /**
     * The parameter shadows the isGlobalTag field. The placement's own loader is used only for a
     * network placement with the flag false; otherwise GLOBAL's loader is reset and refetched, and
     * if none exists nothing happens.
     */
    private fun resetLoaderPlacement(placement: String, isGlobalTag: Boolean) {
        // Caso não seja uma network placement ou se for uma implementação usando global tags
        val loaderPlacement: AdLoader? = if (isNetworkPlacement(placement) == true && !isGlobalTag) {
            getLoaderPlacement(placement)
        } else {
            getLoaderPlacement("GLOBAL")
        }
        loaderPlacement?.reset()
        requestLoaderToFetchPlacement(loaderPlacement)
    }


    /**
     * Resets every placement loader and asks each non-null one to fetch again.
     */
    override fun resetLoadersPlacement() {
        placementLoaders?.forEach {
            it.placementLoader?.reset()
            it.placementLoader?.let { loader ->
                logger.verbose("Restarting loader for placement ${it.placementName}")
                requestLoaderToFetchPlacement(loader)
            }

        }
    }

    /**
     * Matches names exactly (case-sensitive) and pauses all matching loaders.
     */
    override fun pauseLoader(placement: String) {
        placementLoaders?.forEach {
            if (it.placementName == placement) {
                it.placementLoader?.pause()
                logger.verbose("Pause loader for placement ${it.placementName}")
            }

        }
    }

    /**
     * Case-insensitive membership test on placementNetworkAdModels; it never returns null and
     * gives false when the list is null.
     */
    override fun isNetworkPlacement(placement: String): Boolean? {
        placementNetworkAdModels?.forEach {
            if (placement.equals(it.placementName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * First looks for a same-named model that holds an ad. Failing that, it returns the first
     * GLOBAL model's ad even if null. Example: "level" has a model with no ad and GLOBAL holds
     * one, so GLOBAL's ad is returned and isGlobalTag becomes true.
     */
    override fun getNetWorkPlacement(placement: String): NetworkAd? {
        if (placement.equals("GLOBAL", ignoreCase = true)) {
            logger.verbose("Checking global tag list")
        }
        isGlobalTag = false
        placementNetworkAdModels?.forEach {
            if (placement.equals(it.placementName, ignoreCase = true) && it.networkAd != null) {
                return it.networkAd
            }
        }
        placementNetworkAdModels?.forEach {
            if ("GLOBAL".equals(it.placementName, ignoreCase = true)) {
                isGlobalTag = true
                logger.verbose("Ad Global used  $placement")
                return it.networkAd

            }
        }
        return null
    }

    /**
     * Exact, case-sensitive lookup that returns the first matching entry's loader.
     */
    override fun getLoaderPlacement(placement: String?): AdLoader? {
        placementLoaders?.forEach {
            if (placement == it.placementName) {
                return it.placementLoader
            }
        }
        return null
    }

    /**
     * Every model whose name matches, ignoring case, has its previous ad replaced.
     */
    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {
        placementNetworkAdModels?.forEach {
            if ((it.placementName.equals(networkAd.placementName, ignoreCase = true))) {
                it.networkAd = networkAd
            }
        }

    }


    /**
     * Buffer size is the total tag count of the matching placement models; for example, one model
     * with 3 tags gives a buffer of 3. The same buffer instance is used as loader interceptor and
     * network ad metric, so both feed one buffer.
     */
    override fun createMetricsBufferPlacement(placement: String) {
        var metricsTotalSize = 0
        placementsModel?.forEach {
            if (it.placementName.equals(placement, ignoreCase = true)) {
                it.tagsPlacement?.let {
                    metricsTotalSize += it.size
                }
            }
        }
        val realMetrics = AdLoaderMetricsBuffer(metricsTotalSize)
        val interceptors: List<AdLoaderInterceptor> = listOf(realMetrics)
        val networkInterceptor: List<NetworkAdInterceptor> =
            ControllerHelper.buildNetworkAdInterceptorList(
                adType = AdTypeModel.INTERSTITIAL,
                networkRequestCounterConfigs = networkRequestCounterConfigs,
                networkRequestTimeout = networkRequestTimeoutInSec,
                interceptors = listOf(realMetrics)
            )
        placementMetricModels?.forEach {
            if (it.placementName.equals(placement, ignoreCase = true)) {
                it.adLoaderInterceptors = interceptors
                it.adLoaderMetrics = realMetrics
                it.networkAdInterceptors = networkInterceptor
            }
        }
    }

    /**
     * This lookup and the next two use the same rule: a network placement uses its own metric
     * model, anything else uses GLOBAL's, and null is returned when nothing matches.
     */
    override fun getPlacementNetworkAdInterceptor(placement: String): List<NetworkAdInterceptor>? {
        if (isNetworkPlacement(placement) == true) {
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName, ignoreCase = true)) {
                    return it.networkAdInterceptors
                }
            }
        } else {
            placementMetricModels?.forEach {
                if ("GLOBAL".equals(it.placementName, ignoreCase = true)) {
                    return it.networkAdInterceptors
                }
            }
        }
        return null
    }

    /**
     * Returns an empty list when no metric model matches; `!!` throws if the matching model has no
     * loader interceptors set.
     */
    override fun getPlacementadLoaderInterceptors(placement: String): List<AdLoaderInterceptor> {
        if (isNetworkPlacement(placement) == true) {
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName, ignoreCase = true)) {
                    return it.adLoaderInterceptors!!
                }
            }
        } else {
            placementMetricModels?.forEach {
                if ("GLOBAL".equals(it.placementName, ignoreCase = true)) {
                    return it.adLoaderInterceptors!!
                }
            }
        }
        return emptyList()
    }

    /**
     * Impression and miss events use this buffer; for non-network placements it is always the
     * GLOBAL buffer.
     */
    override fun getPlacementAdLoaderMetricsBuffer(placement: String): AdLoaderMetricsBuffer? {
        if (isNetworkPlacement(placement) == true) {
            placementMetricModels?.forEach {
                if (placement.equals(it.placementName, ignoreCase = true)) {
                    return it.adLoaderMetrics
                }
            }
        } else {
            placementMetricModels?.forEach {
                if ("GLOBAL".equals(it.placementName, ignoreCase = true)) {
                    return it.adLoaderMetrics
                }
            }
        }
        return null


    }

    /**
     * Self-destroys every interceptor stored on the placement metric models; the models themselves
     * stay in the list.
     */
    override fun destroyPlacementMetrics() {
        placementMetricModels?.forEach {
            it.networkAdInterceptors?.forEach { it.selfDestroy() }
            it.adLoaderInterceptors?.forEach { it.selfDestroy() }

        }
    }

    // MARK: - Placement Validation Management

    /**
     * Checks if a placement is currently active and should be ignored
     */
    private fun isIgnoreValidateFiredPlacement(placement: String): Boolean {
        // Exact, case-sensitive match, unlike the case-insensitive placement model lookups.
        val isActive = activePlacements.contains(placement)
        if (isActive) {
            logger.verbose("Placement $placement is blocked - already active")
        }
        return isActive
    }

    /**
     * Adds placement to active tracking set
     * @param requestedPlacement The placement as requested by the caller (e.g., "interstitial")
     * @param actualPlacement The actual placement used for ad loading (e.g., "GLOBAL")
     */
    private fun addValidateFiredPlacement(
        requestedPlacement: String,
        actualPlacement: String = requestedPlacement
    ) {
        // The set ignores duplicates, while a repeated add overwrites the previous mapping.
        logger.debug("Tracking active placement: $requestedPlacement (using $actualPlacement)")
        activePlacements.add(requestedPlacement)
        placementMappings[requestedPlacement] = actualPlacement
    }

    /**
     * Removes placement from active tracking set
     */
    private fun removeValidateFiredPlacement(placement: String) {
        // Removing a placement that is not active does nothing.
        logger.debug("Releasing placement: $placement")
        activePlacements.remove(placement)
        placementMappings.remove(placement)
    }

    /**
     * Finds the original placement key for a given actual placement value
     */
    private fun findOriginalPlacementForActual(actualPlacement: String): String? {
        // Returns the key of the first entry, in insertion order, whose value equals the given
        // placement, or null if no entry matches.
        return placementMappings.entries.find { it.value == actualPlacement }?.key
    }

}
