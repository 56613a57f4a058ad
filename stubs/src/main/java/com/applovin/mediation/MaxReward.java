// Stand-in for AppLovin MAX's MaxReward: the label and amount of a reward.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
