// Stand-in for the Adjust SDK's default instance (com.adjust.sdk.AdjustInstance). The Adjust id is
// handed out by the Adjust server, which is never reached here, so it stays null.
package com.adjust.sdk;

public class AdjustInstance {
    private String adId;

    public String getAdId() {
        return adId;
    }
}
