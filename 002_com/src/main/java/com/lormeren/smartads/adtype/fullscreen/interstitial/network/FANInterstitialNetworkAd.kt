/*
 * Wraps an Audience Network interstitial behind the shared network-ad contract, holding one
 * InterstitialAd created for the placement with the current activity. loadAd passes this object as
 * listener in the load config. Load success and failure then reach adLoaderListener, while
 * displayed, clicked and dismissed events reach adViewerListener. reset destroys the ad and builds
 * a new one for definedTag.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/** Audience Network interstitial ad class. */
class FANInterstitialNetworkAd(
  level: Int,
  placement: String,
  viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(
    level,
    placement,
    NetworkModel.AUDIENCE_NETWORK,
    viewerListener
  ), InterstitialAdListener {

  override fun isInitialized(): Boolean {
    return true
  }

  /**
   * Declared above the init block so it is already set when init logs.
   */
  private val logger: NetworkAdLogger = NetworkAdLogger(
      this.javaClass.simpleName,
      AdTypeModel.INTERSTITIAL.logValue, this
  )

  init {
    logger.verbose("Creating FANInterstitial")
  }

  /**
   * Needs AdTypeManager to already hold an activity; a null one throws during construction.
   */
  private var interstitialFanAd: InterstitialAd = InterstitialAd(
      AdTypeManager.getInstance()?.getActivity()!!,
      placement
  )

  override fun isLoaded(): Boolean {
    // An ad that loaded but was later invalidated counts as not loaded.
    return interstitialFanAd.isAdLoaded && !interstitialFanAd.isAdInvalidated
  }

  override fun loadAd() {
    logger.verbose(LOG_LOAD)

    // The listener is attached through the load config on every call, not when the ad is created.
    interstitialFanAd.loadAd(
        interstitialFanAd.buildLoadAdConfig().withAdListener(this).build()
    )
  }

  override fun presentAd() {
    logger.verbose(LOG_PRESENT)

    interstitialFanAd.show()
  }

  override fun reset() {
    logger.verbose("resetting")

    selfDestroy()
    // Without an activity, the destroyed ad stays in place.
    AdTypeManager.getInstance()?.getActivity()?.apply {
      interstitialFanAd = InterstitialAd(this, definedTag)
    }
  }

  override fun selfDestroy() {
    logger.verbose("selfDestroy")

    interstitialFanAd.destroy()
  }

  private fun onLoadError(adError: AdError) {
    // Only NO_FILL_ERROR_CODE maps to NO_FILL; every other code maps to OTHER. Both keep the SDK's
    // error message.
    val e = when (adError.errorCode) {
      AdError.NO_FILL_ERROR_CODE -> NetworkAdRequestError(
        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
        adError.errorMessage)
      else -> NetworkAdRequestError(
        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
        adError.errorMessage)
    }

    adLoaderListener?.onNetworkFailedLoadAd(this, e)
  }

  // region : InterstitialAdListener Methods

  override fun onError(ad: Ad, adError: AdError) {
    logger.verbose(
        LOG_FAIL,
        "[errorMsg = ${adError.errorMessage}] [errorCode = ${adError.errorCode}]"
    )

    onLoadError(adError)
  }

  override fun onAdLoaded(ad: Ad) {
    logger.verbose(LOG_LOADED)

    adLoaderListener?.onNetworkFinishLoadAd(this)
  }

  override fun onAdClicked(ad: Ad) {
    logger.verbose(LOG_CLICK)

    adViewerListener?.onNetworkAdClicked(this)
  }

  override fun onLoggingImpression(ad: Ad) {
    // Impressions are only logged and reach no listener.
    logger.verbose("onLoggingImpression")
  }

  override fun onInterstitialDisplayed(ad: Ad) {
    logger.verbose(LOG_SHOWN)

    adViewerListener?.onNetworkAdOpened(this)
  }

  override fun onInterstitialDismissed(ad: Ad) {
    logger.verbose(LOG_CLOSE)

    adViewerListener?.onNetworkAdClosed(this)
  }

  // endregion
}
