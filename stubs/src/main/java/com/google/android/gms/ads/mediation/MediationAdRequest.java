// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationAdRequest: what the
// SDK passes a custom event about the request. The calling code reads none of it.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
