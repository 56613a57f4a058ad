/*
 * Wraps an AppLovin interstitial behind the shared network-ad contract. Construction reads an
 * optional zone from definedTag and builds a dialog that uses this object as its display, click
 * and video listener. loadAd asks the SDK's ad service for the next ad, with this object as load
 * listener; adReceived stores the ad in currentAd and reports to adLoaderListener, and presentAd
 * renders currentAd in the dialog. Display, click and hide callbacks go to adViewerListener.
 * currentAd is the only load state, so isLoaded becomes true on adReceived and false again on
 * adDisplayed.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import android.content.Context

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

import java.io.UnsupportedEncodingException

/** AppLovin interstitial ad class. */
class AppLovinInterstitialNetworkAd(
  level: Int,
  adUnitId: String,
  viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(
    level,
    adUnitId,
    NetworkModel.APPLOVIN,
    viewerListener
  ), AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener,
  AppLovinAdVideoPlaybackListener {

  private val logger: NetworkAdLogger = NetworkAdLogger(
      this.javaClass.simpleName,
      AdTypeModel.INTERSTITIAL.logValue, this
  )
  /**
   * reset replaces this with a newly created dialog; selfDestroy only detaches the listeners from
   * it.
   */
  private var interstitialAdDialog: AppLovinInterstitialAdDialog
  /**
   * Declared above the init block so it is already set when createAd uses it there. Needs
   * AdTypeManager to already hold an activity, since a null one throws during construction.
   */
  private val appLovinSDK: AppLovinSdk = AppLovinSdk.getInstance(AdTypeManager.getInstance()?.getActivity()!!)
  /**
   * Stays null when the decoded tag has no "zone" entry or decoding fails; loadAd then requests by
   * interstitial size instead of by zone.
   */
  private var zoneId: String? = null
  /**
   * Non-null only between adReceived and adDisplayed.
   */
  private var currentAd: AppLovinAd? = null

  init {
    logger.verbose("Creating AppLovinInterstitial")
    try {
      zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
    } catch (e: UnsupportedEncodingException) {
      logger.error("Could not decode 'zone' correctly: $definedTag")
    }

    interstitialAdDialog = createAd(AdTypeManager.getInstance()?.getActivity()!!)
  }

  override fun isInitialized(): Boolean {
    return true
  }

  override fun isLoaded(): Boolean {
    return currentAd != null
  }

  override fun loadAd() {
    logger.verbose(LOG_LOAD)

    if (zoneId !== null) {
      appLovinSDK.adService.loadNextAdForZoneId(zoneId!!, this)
    } else {
      appLovinSDK.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
    }
  }

  override fun presentAd() {
    logger.verbose(LOG_PRESENT)

    // When currentAd is null, for example after an ad was shown and cleared by adDisplayed,
    // nothing is rendered and an AD_EXPIRED presentation error is reported instead.
    this.currentAd?.let { interstitialAdDialog.showAndRender(it) } ?: run {
      logger.verbose("AppLovin currentAd is null")
      adViewerListener?.onNetworkAdError(
          this,
          NetworkAdPresentationError(
              NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED,
              "AppLovin currentAd is null"
          )
      )
    }
  }

  override fun reset() {
    logger.verbose("reset")

    selfDestroy()
    // If no activity is available, the old dialog stays in place with its listeners already
    // removed.
    AdTypeManager.getInstance()?.getActivity()?.apply {
      interstitialAdDialog = createAd(this)
    }
  }

  override fun selfDestroy() {
    logger.verbose("selfDestroy")

    interstitialAdDialog.apply {
      setAdClickListener(null)
      setAdDisplayListener(null)
      setAdLoadListener(null)
      setAdVideoPlaybackListener(null)
    }
  }

  // region : AppLovinAdClickListener Methods

  override fun adClicked(appLovinAd: AppLovinAd?) {
    logger.verbose(LOG_CLICK)

    adViewerListener?.onNetworkAdClicked(this)
  }

  // end-region

  // region : AppLovinAdDisplayListener Methods

  override fun adHidden(appLovinAd: AppLovinAd?) {
    logger.verbose(LOG_CLOSE)

    adViewerListener?.onNetworkAdClosed(this)
  }

  override fun adDisplayed(appLovinAd: AppLovinAd?) {
    logger.verbose(LOG_SHOWN)

    // Clearing currentAd here makes isLoaded false as soon as the ad shows, so the same ad is not
    // rendered twice and another loadAd is needed.
    this.currentAd = null

    adViewerListener?.onNetworkAdOpened(this)
  }

  // endregion

  // region : AppLovinAdLoadListener Methods

  override fun adReceived(appLovinAd: AppLovinAd?) {
    logger.verbose(LOG_LOADED)

    this.currentAd = appLovinAd
    // Load results go to adLoaderListener, while presentation events go to adViewerListener.
    adLoaderListener?.onNetworkFinishLoadAd(this)
  }

  override fun failedToReceiveAd(errorCode: Int) {
    logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")

    adLoaderListener?.onNetworkFailedLoadAd(
        this,
        toAdRequestError(errorCode)
    )
  }

  // endregion

  // region : AppLovinAdVideoPlaybackListener Methods

  override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
    logger.verbose("Video Ended")
  }

  override fun videoPlaybackBegan(ad: AppLovinAd?) {
    logger.verbose("Video Started")
  }

  // endregion

  // region : Aux Methods

  private fun createAd(context: Context): AppLovinInterstitialAdDialog {
    // No load listener is set on the dialog; load callbacks arrive through the listener passed to
    // the ad service in loadAd.
    return AppLovinInterstitialAd
        .create(appLovinSDK, context)
        .apply {
          setAdDisplayListener(this@AppLovinInterstitialNetworkAd)
          setAdClickListener(this@AppLovinInterstitialNetworkAd)
          setAdVideoPlaybackListener(this@AppLovinInterstitialNetworkAd)
        }
  }

  private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
    // Code 204 becomes NO_FILL, with the type name as its message. Any other code, for example -1,
    // becomes OTHER with "Error code: -1".
    return when (errorCode) {
      204 -> NetworkAdRequestError(
          NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
          NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.name
      )
      else -> NetworkAdRequestError(
          NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
          "Error code: $errorCode"
      )
    }
  }

  // endregion
}
