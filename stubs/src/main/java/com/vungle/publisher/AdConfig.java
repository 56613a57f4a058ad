// Stand-in for the Vungle SDK's (3.x) com.vungle.publisher.AdConfig: the options of one play.
package com.vungle.publisher;

public class AdConfig {

    private boolean incentivized;
    private boolean soundEnabled = true;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
