// Stand-in for the Google Mobile Ads AdMob adapter class; requests key their AdMob extras by it.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
