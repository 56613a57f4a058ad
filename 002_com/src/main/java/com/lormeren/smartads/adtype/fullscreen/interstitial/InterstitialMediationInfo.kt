/*
 * The mediation information of the last interstitial ad (see MediationInfo).
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import com.lormeren.smartads.adtype.MediationInfo

object InterstitialMediationInfo : MediationInfo()
