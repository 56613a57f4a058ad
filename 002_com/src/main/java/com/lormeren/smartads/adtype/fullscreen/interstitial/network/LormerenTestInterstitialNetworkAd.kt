/*
 * Drives a configurable test interstitial through the same contract as the real networks, so that
 * load, expiry, presentation and callback behaviour can be set from a string map. Each config key
 * overrides a default. The test ad reports back through this object, which forwards load outcomes
 * to adLoaderListener and presentation events to adViewerListener. A logger may be injected;
 * otherwise a default one is built.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.gazeustestad.sdk.LormerenTestAdInterstitial
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class LormerenTestInterstitialNetworkAd(
  level: Int,
  val placement: String,
  val config: Map<String, String>,
  viewerListener: NetworkAdViewerListener,
  logger: NetworkAdLogger? = null
) : AbstractInterstitialNetworkAd(
    level,
    placement,
    NetworkModel.LORMEREN_TEST,
    viewerListener
  ), LormerenTestAdInterstitial.InterstitialLormerenTestAdListener {

  override fun isInitialized(): Boolean {
    return true
  }

  /**
   * An injected logger takes precedence, so a caller can capture the log output.
   */
  private val logger: NetworkAdLogger = logger ?: NetworkAdLogger(
      this.javaClass.simpleName,
      AdTypeModel.INTERSTITIAL.logValue, this
  )
  /**
   * Values are parsed from strings. For example, {"loadDelay":"3"} gives loadDelay 3 and leaves
   * expirationTime at 1800 and every probability at 100. A non-numeric value for a number key
   * throws during construction, and any boolean text other than "true", ignoring case, reads as
   * false.
   */
  private val interstitialLormerenAd: LormerenTestAdInterstitial =
    LormerenTestAdInterstitial(
        adUnitId = placement,
        loadDelay = config["loadDelay"]?.toLong() ?: 1,
        expirationTime = config["expirationTime"]?.toLong() ?: 1800,
        dismissCallbackProbability = config["dismissCallbackProbability"]?.toInt()
            ?: 100,
        loadSuccessProbability = config["loadSuccessProbability"]?.toInt()
            ?: 100,
        loadCallbackShouldBeFired = config["loadCallbackShouldBeFired"]?.toBoolean()
            ?: true,

        presentationSuccessProbability = config["presentationSuccessProbability"]?.toInt()
            ?: 100,
        presentationCallbackShouldBeFired = config["presentationCallbackShouldBeFired"]?.toBoolean()
            ?: true,

        skipLoad =  config["skipLoad"]?.toInt() ?: 0,

        cached = config["cached"]?.toBoolean() ?: false,

        listener = this
    )

  override fun isLoaded(): Boolean {
    // A loaded test ad that is past its expiration counts as not loaded.
    return interstitialLormerenAd.isLoaded && !interstitialLormerenAd.isExpired
  }

  override fun loadAd() {
    logger.verbose("loadAd")
    interstitialLormerenAd.load()
  }

  override fun presentAd() {
    logger.verbose("presentAd")

    // With no activity available, show is not called and this method reports no error.
    AdTypeManager.getInstance()?.getActivity()?.apply {
      interstitialLormerenAd.show(this)
    }
  }

  override fun selfDestroy() {
    logger.verbose("selfDestroy")
    interstitialLormerenAd.destroy()
  }

  // region : LormerenTestAdListener Callbacks

  override fun onAdLoaded() {
    logger.verbose(LOG_LOADED)
    adLoaderListener?.onNetworkFinishLoadAd(this@LormerenTestInterstitialNetworkAd)
  }

  override fun onAdFailedToLoad(errorCode: Int) {
    logger.verbose(LOG_FAIL)
    // Every load failure is reported as OTHER with a fixed message, whatever the errorCode.
    adLoaderListener?.onNetworkFailedLoadAd(
        this@LormerenTestInterstitialNetworkAd,
        NetworkAdRequestError(
            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
            "NETWORK TEST ERROR"
        )
    )
  }

  override fun onAdClicked() {
    logger.verbose(LOG_CLICK)
    adViewerListener?.onNetworkAdClicked(this@LormerenTestInterstitialNetworkAd)
  }

  override fun onAdOpened() {
    logger.verbose(LOG_SHOWN)
    adViewerListener?.onNetworkAdOpened(this@LormerenTestInterstitialNetworkAd)
  }

  override fun onAdClosed() {
    logger.verbose(LOG_CLOSE)
    adViewerListener?.onNetworkAdClosed(this@LormerenTestInterstitialNetworkAd)
  }

  override fun onAdFailedToPresent() {
    logger.verbose(LOG_FAIL)
    // Presentation failures reach adViewerListener as AD_ERROR.
    adViewerListener?.onNetworkAdError(
        this@LormerenTestInterstitialNetworkAd,
        NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
            "Falha ao apresentar o lormeren teste"
        )
    )
  }

  // endregion

  override fun reset() {
    // Reset only destroys the test ad; interstitialLormerenAd is a val and is not rebuilt.
    selfDestroy()
  }
}
