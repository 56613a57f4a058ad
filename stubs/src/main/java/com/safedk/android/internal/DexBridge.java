// Stand-in for the SafeDK SDK's com.safedk.android.internal.DexBridge: the hook an instrumented
// Application calls at the start of onCreate. Nothing is instrumented here, so it only logs.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getClass().getName());
    }
}
