// Stand-in for Amazon APS's ApsAdNetwork: the mediation network a bid is requested for.
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
