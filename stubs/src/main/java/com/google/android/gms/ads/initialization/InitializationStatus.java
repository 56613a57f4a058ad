// Stand-in for Google Mobile Ads' InitializationStatus: what MobileAds reports when it has started.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
