/*
 * Stands in for a network ad in the loader tests. Each loadAd counts the call and takes the next
 * scripted answer: true calls the listener's finish callback, while false or an empty queue calls
 * its failure callback with a no-fill error. loadAd calls the listener directly, so a loader must
 * set it before loading. The tag is "tag" plus the level, isInitialized always answers true, both
 * network getters answer ADMOB, presenting clears the loaded flag and the other lifecycle calls do
 * nothing.
 */
package com.lormeren.smartads.adloader;

import com.lormeren.smartads.entity.AdConfig;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.entity.RewardedTypeModel;
import com.lormeren.smartads.networkAd.NetworkAd;
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener;
import com.lormeren.smartads.networkAd.NetworkAdRequestError;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;

/** A network ad that answers each load at once, with the next scripted answer (true: it fills). */
public class FakeNetworkAd implements NetworkAd {
    /**
     * Scripted answers, taken from the front; the field is public, so a test can add more after
     * construction.
     */
    public final Deque<Boolean> answers = new ArrayDeque<>();
    /**
     * Counts every loadAd call, including failed ones; tests use it to show whether a network was
     * asked at all.
     */
    public int loads;
    private boolean loaded;
    private int level;
    private String placementName = "";
    private String tag;
    private NetworkAdLoaderListener listener;
    private String networkName = "fake";
    private String adUnitId = "";
    private String adFormat = "";
    private RewardedTypeModel rewardedType = RewardedTypeModel.UNKNOWN;
    private BigDecimal revenue = BigDecimal.ZERO;

    /**
     * For example, new FakeNetworkAd(1, false, true) gets tag1, fails its first load, fills its
     * second and fails every load after that.
     */
    public FakeNetworkAd(int level, Boolean... answers) {
        this.level = level;
        this.tag = "tag" + level;
        for (Boolean answer : answers) {
            this.answers.add(answer);
        }
    }

    @Override public void loadAd() {
        loads++;
        // An empty queue counts as no fill, so an ad built with no answers always fails; poll
        // removes the answer it uses.
        if (answers.isEmpty() || !answers.poll()) {
            listener.onNetworkFailedLoadAd(this, new NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "no fill"));
        } else {
            // The flag is set before the callback, so the loader sees isLoaded true while handling
            // it.
            loaded = true;
            listener.onNetworkFinishLoadAd(this);
        }
    }

    /**
     * Lets a test mark the ad ready without a load, as the cache test does.
     */
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    @Override public boolean isLoaded() { return loaded; }
    @Override public boolean isInitialized() { return true; }
    @Override public void presentAd(AdConfig config) { loaded = false; }
    @Override public void selfDestroy() { }
    @Override public void resume() { }
    @Override public void pause() { }
    @Override public void reset() { }
    @Override public void updateImpressionData(BigDecimal revenue, String networkName, String adUnitId, String adFormat) { }
    @Override public String getNetworkName() { return networkName; }
    @Override public void setNetworkName(String value) { networkName = value; }
    @Override public String getPlacementName() { return placementName; }
    @Override public void setPlacementName(String value) { placementName = value; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int value) { level = value; }
    @Override public NetworkModel getRequestedNetwork() { return NetworkModel.ADMOB; }
    @Override public void setRequestedNetwork(NetworkModel value) { }
    @Override public NetworkModel getDefinedNetwork() { return NetworkModel.ADMOB; }
    @Override public void setDefinedNetwork(NetworkModel value) { }
    @Override public String getRequestedTag() { return tag; }
    /**
     * The requested and defined tags share one field, so setting either one changes what both
     * getters return.
     */
    @Override public void setRequestedTag(String value) { tag = value; }
    @Override public String getDefinedTag() { return tag; }
    @Override public void setDefinedTag(String value) { tag = value; }
    @Override public NetworkAdLoaderListener getAdLoaderListener() { return listener; }
    @Override public void setAdLoaderListener(NetworkAdLoaderListener value) { listener = value; }
    @Override public String getAdUnitId() { return adUnitId; }
    @Override public void setAdUnitId(String value) { adUnitId = value; }
    @Override public String getAdFormat() { return adFormat; }
    @Override public void setAdFormat(String value) { adFormat = value; }
    @Override public RewardedTypeModel getRewardedType() { return rewardedType; }
    @Override public void setRewardedType(RewardedTypeModel value) { rewardedType = value; }
    @Override public BigDecimal getRevenue() { return revenue; }
    @Override public void setRevenue(BigDecimal value) { revenue = value; }
}
