// Stand-in for the Adjust SDK deferred deep link callback (com.adjust.sdk.OnDeferredDeeplinkResponseListener).
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
