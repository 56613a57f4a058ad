/*
 * The mediation information of the last standard ad (see MediationInfo).
 */
package com.lormeren.smartads.adtype.standard

import com.lormeren.smartads.adtype.MediationInfo

object StandardMediationInfo : MediationInfo()
