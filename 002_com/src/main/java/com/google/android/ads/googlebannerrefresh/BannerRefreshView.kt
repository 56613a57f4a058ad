/*
 * A FrameLayout that shows one banner AdView at a time and hands loading to a BannerManager. The
 * ad unit ID, ad size and configuration may each be set only once; later attempts are logged and
 * ignored. load() refuses to run until all three are present, then creates a BannerManager for
 * this view with the caller's request builder and asks it for adsBufferSize ads. pause, resume and
 * destroy forward to both the displayed ad and the manager, and detaching from the window destroys
 * both.
 */
package com.google.android.ads.googlebannerrefresh

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

/**
 * A drop-in Android view that continuously refreshes banner ads, and displays said ads once they
 * load.
 */
class BannerRefreshView
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
  // Null until load() succeeds and again after destroy(). In those states the getters below fall
  // back to 0 or false.
  private var bannerManager: BannerManager? = null

  // Replaced by display() and cleared by destroy(). The response-info and collapsible getters read
  // the displayed ad through it.
  internal var currentAdView: AdView? = null

  private var _adUnitId: String? = null
  // The requested ad size.
  private lateinit var _adSize: AdSize
  // A lateinit property cannot hold null, so this isInitialized check turns "not set yet" into
  // null instead of an exception.
  val adSize
    get() = if (::_adSize.isInitialized) _adSize else null

  var adListener: AdListener? = null

  var onPaidEventListener: OnPaidEventListener? = null

  private var _configuration: BannerRefreshConfiguration? = null
  val configuration: BannerRefreshConfiguration?
    get() = _configuration

  // Returns the number of ads in the buffer that are available, or 0 before loading.
  val numAdsAvailable: Int
    get() = bannerManager?.numAdsAvailable ?: 0

  /**
   * Returns the ResponseInfo of the displayed ad, or null if no ad is displayed.
   */
  val responseInfo: ResponseInfo?
    get() = currentAdView?.responseInfo

  // Returns whether or not the displayed ad is collapsible.
  // Always returns false until an ad is displayed.
  fun isCollapsible(): Boolean = currentAdView?.isCollapsible() == true

  fun isLoading(): Boolean = bannerManager?.bannerState == BannerManager.BannerState.READY_TO_ROTATE

  // Set-once: the first assigned value wins and later values are only logged. Reading before any
  // assignment logs an error.
  var adUnitId: String
    get() =
      try {
        _adUnitId.let { checkNotNull(it) }
      } catch (e: IllegalStateException) {
        Log.e("BannerRefresh", "getAdUnitId(...) must not be null")
        throw e
      }
    set(value) {
      // The local copy lets the null check and the warning message use the same snapshot of the
      // field.
      val adUnitId = _adUnitId
      if (adUnitId != null) {
        Log.w(
          "BannerRefresh",
          "Ignoring new ad unit ID: $value. Ad unit ID remains at: $adUnitId. " +
            "Ad unit ID should only be set once.",
        )
      } else {
        _adUnitId = value
      }
    }

  // If any of the three settings is missing, this logs and returns without creating a manager, so
  // nothing loads.
  fun load(builder: AdRequest.Builder) {
    val adUnitId = _adUnitId
    if (
      adUnitId == null ||
        !::_adSize.isInitialized ||
        configuration == null
    ) {
      Log.e(
        "BannerRefresh",
        "Cannot load ads: Required refresh parameters (adUnitId, adSize, configuration) " +
          "are not all set.",
      )
      return
    }

    // The new manager is stored before load is called on it, so pause, resume and destroy already
    // reach it while it loads.
    configuration?.let { config ->
      bannerManager?.destroy()
      BannerManager(this, config, builder).also { bannerManager = it }.load(config.adsBufferSize)
    }
  }

  // Only the first configuration is kept; later ones are logged with their values and dropped.
  fun setConfiguration(configuration: BannerRefreshConfiguration) {
    if (_configuration != null) {
      Log.w(
        "BannerRefresh",
        "Ignoring new refresh configuration: $configuration. " +
          "setConfiguration() should only be called once.",
      )
    } else {
      _configuration = configuration
      Log.d("BannerRefresh", "BannerRefreshView configuration set: $configuration")
    }
  }

  /** Sets the banner's ad size. */
  fun setAdSize(adSize: AdSize) {
    // Same set-once rule as the ad unit ID and the configuration: the first size stays.
    if (::_adSize.isInitialized) {
      Log.w(
        "BannerRefresh",
        "Ignoring new ad size: $adSize. Ad size remains at: $_adSize. " +
          "setAdSize() should only be called once.",
      )
    } else {
      _adSize = adSize
    }
  }

  /**
   * Displays the ad view.
   */
  internal fun display(adView: AdView) {
    // Clearing all children first keeps exactly one ad view inside this layout.
    removeAllViews()
    addView(adView)
    currentAdView = adView
  }

  fun pause() {
    currentAdView?.pause()
    bannerManager?.pause()
  }

  fun resume() {
    currentAdView?.resume()
    bannerManager?.resume()
  }

  // Destroys the manager before the displayed ad. Nulling both references makes later pause,
  // resume and load-state queries no-ops or defaults.
  fun destroy() {
    bannerManager?.destroy()
    bannerManager = null
    currentAdView?.destroy()
    currentAdView = null
  }

  // Releasing here frees the ads automatically when the view leaves the window, even if the host
  // never calls destroy().
  override fun onDetachedFromWindow() {
    destroy()
    super.onDetachedFromWindow()
  }
}
