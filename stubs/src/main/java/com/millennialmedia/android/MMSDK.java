// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.MMSDK: initializes the
// SDK, which its ad views and interstitials need before they fetch.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

    private static boolean initialized;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("MMSDK needs a context");
        }
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
