package com.lormeren.smartads.common

import com.lormeren.appengine.privacymanager.jsonmodel.Permission

/**
 * Whether the permission gives the user's consent.
 */
fun Permission.consent(): Boolean = this == Permission.ON
