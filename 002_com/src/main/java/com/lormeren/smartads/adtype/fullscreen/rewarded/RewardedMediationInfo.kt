/*
 * The mediation information of the last rewarded ad (see MediationInfo).
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded

import com.lormeren.smartads.adtype.MediationInfo

object RewardedMediationInfo : MediationInfo()
