// Stand-in for the older Adjust SDK deferred deep link callback (com.adjust.sdk.OnDeeplinkResponseListener).
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
