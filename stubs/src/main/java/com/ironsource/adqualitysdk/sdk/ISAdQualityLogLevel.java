// Stand-in for the ironSource Ad Quality SDK's ISAdQualityLogLevel.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityLogLevel {
    VERBOSE
}
