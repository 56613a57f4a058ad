// Stand-in for the Adjust SDK deep link wrapper (com.adjust.sdk.AdjustDeeplink).
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    private final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
