// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric): takes the kits it is handed;
// nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Object kit : kits) {
                Log.d("Fabric", "kit started: " + kit.getClass().getName());
            }
        }
        return singleton;
    }
}
