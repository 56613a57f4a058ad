/*
 * Names for ad source ids, read by reflection: a configured refresh-rate key that names a field
 * here is replaced by that field's id. No name is listed, so configurations key their refresh
 * rates by the ad source id itself, which the lookup keeps as it is.
 */
package com.google.android.ads.googlebannerrefresh

class AdSource private constructor()
