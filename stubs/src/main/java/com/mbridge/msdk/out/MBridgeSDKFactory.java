// Stand-in for the Mintegral SDK's com.mbridge.msdk.out.MBridgeSDKFactory: the SDK, one a process.
package com.mbridge.msdk.out;

public class MBridgeSDKFactory {

    private static MBridgeSDK sdk;

    public static synchronized MBridgeSDK getMBridgeSDK() {
        if (sdk == null) {
            sdk = new MBridgeSDK();
        }
        return sdk;
    }
}
