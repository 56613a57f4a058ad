/*
 * Holds banner refresh settings as immutable values that can only come from a builder which checks
 * every input. Callers chain setters on Builder, and each setter normalises its argument, coercing
 * it into fixed bounds and logging a warning when that changed the value. build() then copies the
 * four current values into a new configuration. Anything left unset falls back to a default:
 * buffer size 5, refresh rate 30 s, backoff 30 s and an empty per-source map. Setting the
 * per-source map also copies one fixed source ID's rate onto a second fixed ID.
 */
package com.google.android.ads.googlebannerrefresh

import android.util.Log

/**
 * Configuration class for managing refresh settings and ads buffering for banner refresh view.
 *
 * @property adsBufferSize The target number of ads to store in the buffer for display.
 * @property defaultRefreshRateInSeconds The default interval in seconds between sequential ad
 *   load requests.
 * @property maxBackoffInSeconds The maximum backoff time in seconds between ad load requests if
 *   the ad source encounters errors.
 * @property adSourceRefreshRatesInSeconds A map of ad source IDs to their respective refresh rates
 *   in seconds. The rates are validated to be within [MIN_REFRESH_RATE, MAX_REFRESH_RATE], and if
 *   an invalid rate is detected, it is clamped to the nearest valid bound. If any invalid rate is
 *   detected, a warning will be logged. The refresh rate mapped to one specific ad source is also
 *   applied to a second, related ad source.
 */
class BannerRefreshConfiguration
/**
 * Private, so every instance comes from Builder.build() and its values have already been clamped
 * by the builder's setters.
 */
private constructor(
  val adsBufferSize: Int,
  val defaultRefreshRateInSeconds: Int,
  val maxBackoffInSeconds: Int,
  val adSourceRefreshRatesInSeconds: Map<String, Int>,
) {

  // BannerRefreshView logs this text when it accepts a configuration.
  override fun toString(): String {
    return ("BannerRefreshConfiguration(" +
      "adsBufferSize=$adsBufferSize, " +
      "defaultRefreshRateInSeconds=$defaultRefreshRateInSeconds, " +
      "adSourceRefreshRatesInSeconds=$adSourceRefreshRatesInSeconds" +
      ")")
  }

  /**
   * Builder for [BannerRefreshConfiguration].
   *
   * @property adsBufferSize The target number of ads to store in the buffer for display.
   * @property defaultRefreshRateInSeconds The default interval in seconds between sequential ad
   *   load requests.
   * @property maxBackoffInSeconds The maximum backoff time in seconds between ad load requests if
   *   the ad source encounters errors.
   * @property adSourceRefreshRatesInSeconds A map of ad source IDs to their respective refresh
   *   rates in seconds. The rates are validated to be within [MIN_REFRESH_RATE, MAX_REFRESH_RATE],
   *   and if an invalid rate is detected, it is clamped to the nearest valid bound. If any invalid
   *   rate is detected, a warning will be logged. The refresh rate mapped to one specific ad
   *   source is also applied to a second, related ad source.
   */
  class Builder {
    /**
     * Starts at 5, which lies inside the 1..10 range that setAdsBufferSize enforces.
     */
    internal var adsBufferSize: Int = DEFAULT_ADS_BUFFER_SIZE
    internal var defaultRefreshRateInSeconds: Int = DEFAULT_REFRESH_RATE
    /**
     * Default of 30 s. setMaxBackoffInSeconds turns non-positive input into 10, so this field
     * always stays positive.
     */
    internal var maxBackoffInSeconds: Int = 30
    /**
     * An empty map means no source has its own rate, and the default refresh rate applies to all
     * of them.
     */
    internal var adSourceRefreshRatesInSeconds: Map<String, Int> = emptyMap()

    /**
     * Sets the target number of ads to store in the buffer for display.
     *
     * The range of valid adsBufferSize values is [[MIN_ADS_BUFFER_SIZE], [MAX_ADS_BUFFER_SIZE]]. If
     * the given adsBufferSize is not within that range, it will be clamped into the range.
     */
    fun setAdsBufferSize(adsBufferSize: Int) = apply {
      // For example, 0 becomes 1, 25 becomes 10, and 7 stays 7.
      val clampedAdsBufferSize = adsBufferSize.coerceIn(MIN_ADS_BUFFER_SIZE, MAX_ADS_BUFFER_SIZE)
      // The warning fires only when clamping actually changed the value, so in-range input is
      // stored silently.
      if (clampedAdsBufferSize != adsBufferSize) {
        Log.w(
          "BannerRefresh",
          "Attempted to set ads buffer size to $adsBufferSize, which is not allowed. " +
            "Setting ads buffer size to $clampedAdsBufferSize.",
        )
      }
      this.adsBufferSize = clampedAdsBufferSize
    }

    /**
     * Sets the default interval in seconds between sequential ad load requests.
     *
     * The range of valid refreshRate values is [[MIN_REFRESH_RATE], [MAX_REFRESH_RATE]]. If the given
     * refreshRate is not within that range, it will be clamped into the range.
     */
    fun setDefaultRefreshRateInSeconds(defaultRefreshRateInSeconds: Int) = apply {
      // Goes through the shared clamp, so 200 is stored as 150 and 3 as 5, each with a warning.
      this.defaultRefreshRateInSeconds = getClampedRefreshRate(defaultRefreshRateInSeconds)
    }

    /**
     * Sets the maximum backoff time in seconds between ad load requests if the ad source encounters
     * errors.
     *
     * This value should be positive. If the given maxBackoffInSeconds is 0 or less, it will be set
     * to a small positive number.
     */
    fun setMaxBackoffInSeconds(maxBackoffInSeconds: Int) = apply {
      // Only a lower bound applies: 0 or -5 becomes 10, while 45 or even 10000 is kept as given.
      this.maxBackoffInSeconds =
        if (maxBackoffInSeconds <= 0) 10 else maxBackoffInSeconds
    }

    /**
     * Sets a map of ad sources to the intervals in seconds between sequential ad load requests for
     * those ad sources.
     * @param adSourceRefreshRatesInSeconds A map of ad source IDs to their respective refresh rates
     *   in seconds. The rates are validated to be within [MIN_REFRESH_RATE, MAX_REFRESH_RATE], and
     *   if an invalid rate is detected, it is clamped to the nearest valid bound. If any invalid
     *   rate is detected, a warning will be logged. The refresh rate mapped to one specific ad
     *   source is also applied to a second, related ad source.
     */
    fun setAdSourceRefreshRatesInSeconds(adSourceRefreshRatesInSeconds: Map<String, Int>) = apply {
      // mapValues keeps every key and replaces only its rate. toMutableMap is needed so the copy
      // step can add or overwrite a key. An empty input yields an empty map.
      val clampedMap =
        adSourceRefreshRatesInSeconds.mapValues {
          // Each out-of-range entry logs its own warning, so a map with three bad rates logs three
          // times.
          getClampedRefreshRate(it.value)
        }.toMutableMap()
      // Copy the refresh rate of the first ad source to the related second ad source
      clampedMap["5450213213286189855"]?.let { refreshRate ->
        clampedMap["1215381445328257950"] = refreshRate
      }
      // The copy runs after clamping, so the copied rate is already in range, and it overwrites
      // any rate the caller gave the second ID. For example, if the first ID maps to 2, both IDs
      // end up at 5. If the first ID is absent, the second ID's entry is left as the caller
      // supplied it, or stays absent.
      this.adSourceRefreshRatesInSeconds  = clampedMap
    }

    /**
     * Shared by the default-rate and per-source setters, so both use the same 5..150 s bounds and
     * the same warning text.
     */
    private fun getClampedRefreshRate(refreshRate: Int): Int {
      val clampedRefreshRate = refreshRate.coerceIn(MIN_REFRESH_RATE, MAX_REFRESH_RATE)
      if (clampedRefreshRate != refreshRate) {
        Log.w(
          "BannerRefresh",
          "Attempted to set refresh rate to " +
            "$refreshRate, which is not allowed. " +
            "Setting refresh rate to $clampedRefreshRate seconds."
        )
      }
      // Returns the input unchanged when it was already within bounds.
      return clampedRefreshRate
    }

    /** Builds a BannerRefreshConfiguration. */
    fun build(): BannerRefreshConfiguration =
      BannerRefreshConfiguration(
        adsBufferSize,
        defaultRefreshRateInSeconds,
        maxBackoffInSeconds,
        adSourceRefreshRatesInSeconds,
      )
  }

  // Private to the class, yet still visible to the nested Builder, which uses them as defaults and
  // clamp bounds.
  private companion object {
    @Deprecated("Inlined into Builder") const val DEFAULT_ADS_BUFFER_SIZE = 5
    @Deprecated("Inlined into Builder") const val MIN_ADS_BUFFER_SIZE = 1
    @Deprecated("Inlined into Builder") const val MAX_ADS_BUFFER_SIZE = 10
    /**
     * The refresh-rate default and its bounds, all in seconds.
     */
    @Deprecated("Inlined into Builder") const val DEFAULT_REFRESH_RATE = 30 // in seconds
    @Deprecated("Inlined into Builder") const val MIN_REFRESH_RATE = 5 // in seconds
    @Deprecated("Inlined into Builder") const val MAX_REFRESH_RATE = 150 // in seconds
  }
}
