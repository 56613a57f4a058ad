// Stand-in for Amazon APS's DTBAdNetworkInfo: the mediation network of a bid request.
package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public class DTBAdNetworkInfo {
    private final ApsAdNetwork adNetwork;

    public DTBAdNetworkInfo(ApsAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    public ApsAdNetwork getAdNetwork() {
        return adNetwork;
    }
}
