// Stand-in for the Chartboost SDK's com.chartboost.sdk.Model.CBError: its error kinds.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }
}
