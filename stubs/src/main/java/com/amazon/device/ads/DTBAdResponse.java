// Stand-in for Amazon APS's DTBAdResponse: a bid.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String bidId;

    public DTBAdResponse(String bidId) {
        this.bidId = bidId;
    }

    public String getBidId() {
        return bidId;
    }
}
