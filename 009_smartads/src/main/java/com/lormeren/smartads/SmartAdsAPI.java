/*
 * Keeps app-facing handles to banner, interstitial, fullscreen and medium-rectangle ads as integer
 * indexes into four lists, and forwards each call to the ad stored at that index. Create methods
 * build and configure an ad, append it and return its index. Destroy methods call the ad's destroy
 * and overwrite its slot with a bare Object, so later indexes never shift and the slot then reads
 * as empty. Every other per-ad method checks the index against the list size and that placeholder
 * before casting and delegating, so a call on an out-of-range or destroyed handle is skipped.
 * pause and resume fan out to every live ad in all four lists and then to the AdColony mediation
 * built in the constructor.
 */
package com.lormeren.smartads;

import android.app.Activity;

import com.lormeren.mediation.networks.AdColonyMediation;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class SmartAdsAPI {

    /**
     * Each element is either a live ad of the list's kind or a bare Object placeholder left by a
     * destroy call. Entries are never removed, so an index returned by a create method keeps
     * naming the same slot for the life of this object.
     */
    protected ArrayList<Object> banners = new ArrayList<Object>();
    /**
     * Filled in by the constructor rather than at declaration; field initialisers run before the
     * constructor body either way, so all four lists exist before any method can run.
     */
    protected ArrayList<Object> mediumRectAds;
    protected ArrayList<Object> interstitials = new ArrayList<Object>();
    protected ArrayList<Object> fullscreenAds = new ArrayList<Object>();
    /**
     * Handed to each ad when it is created; assigning this field afterwards does not change the
     * listener already given to existing ads.
     */
    protected SmartAd.SmartAdListener listener;
    private Timer timer;
    /**
     * Built once per API object; the shown code only drives it through pause and resume.
     */
    private AdColonyMediation adColony;

    /**
     * Besides creating the medium-rect list, builds the AdColony mediation from the given activity
     * and logs the library version through the shared information helper.
     */
    public SmartAdsAPI(Activity activity) {
        mediumRectAds = new ArrayList<Object>();
        adColony = new AdColonyMediation(activity);
        SmartAdsInformationHelper.instance().log("(SmartAdsAPI) Initializing - version: " + SmartAdsInformationHelper.getLibVersion());
    }

    /**
     * Configures a SmartBanner with the type and the current listener, appends it and returns its
     * index as the handle for every later banner call.
     */
    public int createBanner(Activity activity, Types.BannerType type, List<TagValueData> value, com.google.android.gms.ads.AdSize gmsSize, long delayInterval, String identifier) {
        SmartBanner banner = new SmartBanner(activity, value, gmsSize, delayInterval, identifier);
        banner.setBannerType(type);
        banners.add(banner);
        banner.setListener(listener);
        // indexOf scans from the start, so a newly appended banner normally gets size()-1, for
        // example 2 after two earlier creates; an earlier element comparing equal to it would
        // yield that element's index instead.
        return banners.indexOf(banner);

    }

    public void destroyBanner(int index) {
        // Only the upper bound is tested: with 3 slots, index 3 is skipped, while a negative index
        // reaches get, which throws IndexOutOfBoundsException. The class test skips slots holding
        // the destroy placeholder.
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.destroy();
            // The placeholder keeps the list length unchanged so other banners' indexes stay
            // valid, and it makes a second destroy on the same index fall into the log branch.
            banners.set(index, new Object());
        } else {
            // Reached both for an already destroyed slot and for an index past the end; the
            // message says destroyed in either case.
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner %d already destroyed", this.getClass().getName(), index));
        }
    }

    public void setBannerAdUnits(List<TagValueData> value, int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.setTags(value);
        }
    }

    public void setBannerPosition(SmartBannerPosition position, int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.setPositionConstraint(position);
        }
    }

    public void setBannerOffset(int horizontal, int vertical, int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.setOffset(horizontal, vertical);
        }
    }

    public boolean isBannerEnabled(int index) {
        // Returns false for a missing or destroyed banner, the same answer as a live banner that
        // is disabled, so callers cannot tell the two apart from this result.
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            return banner.isEnabled();
        }
        return false;
    }

    public void setBannerEnabled(boolean enabled, int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.setEnabled(enabled);
        }
    }

    public boolean isBannerHidden(int index) {
        // Like isBannerEnabled, a missing or destroyed banner reports false, which here reads as
        // not hidden.
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            return banner.isHidden();
        }
        return false;
    }

    public void setBannerHidden(boolean hidden, int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.setHidden(hidden);
        }
    }

    public void updateBannerView(int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.updateBannerView();
        }
    }

    public void setBannerActivity(Activity activity, int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.setBannerActivity(activity);
        }
    }

    public void refreshBanner(int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.refresh();
        }
    }

    public void pauseBanner(int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.pause();
        }
    }

    public void resumeBanner(int index) {
        if (banners.size() > index && banners.get(index).getClass() != Object.class){
            SmartBanner banner = ((SmartBanner)banners.get(index));
            banner.resume();
        }
    }


    /**
     * Builds, configures and immediately starts a SmartInterstitial. The cascade retry values are
     * passed as seconds separately for Wi-Fi and cellular.
     */
    public int createInterstitial(Activity activity, Types.BannerType type, List<TagValueData> value, SmartAd.ExhibitionType exhibitionType, long exhibitionValue, int displayProbability, int cascadeRetryInWifiIntervalInSec, int cascadeRetryInCellularIntervalInSec, String identifier) {
        SmartInterstitial interstitial = new SmartInterstitial(activity, value, exhibitionType, displayProbability);
        // exhibitionValue is read by exhibitionType: with TIME_INTERVAL a value of 60 becomes the
        // exhibition interval; with any other type the same 60 becomes an event count.
        if (exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL) {
            interstitial.setExhibitionInterval(exhibitionValue);
        }else {
            interstitial.setExhibitionEventCount(exhibitionValue);
        }
        interstitial.setBannerType(type);
        interstitial.setCascadeRetryInCellularIntervalInSec(cascadeRetryInCellularIntervalInSec);
        interstitial.setCascadeRetryInWifiIntervalInSec(cascadeRetryInWifiIntervalInSec);
        interstitial.setListener(listener);
        interstitials.add(interstitial);
        // The identifier is set after the interstitial is already in the list but before start, so
        // it is in place when the ad begins running.
        interstitial.identifier = identifier;
        interstitial.start();
        // Same indexOf rule as createBanner: normally the index of the slot just appended.
        return interstitials.indexOf(interstitial);
    }

    public void destroyInterstitial(int index) {
        // Unlike destroyBanner, an out-of-range or already destroyed index is skipped without a
        // log line.
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.destroy();
            interstitials.set(index, new Object());
        }
    }

    public void setInterstitialAdUnits(List<TagValueData> value, int index){
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.setTags(value);
        }
    }

    /**
     * Goes through the ad's registerAndTryToShow instead of show, so whatever exhibition rule the
     * ad keeps is applied there, not here.
     */
    public void registerEventAndTryToShowInterstitial(int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.registerAndTryToShow();
        }
    }

    public void showInterstitial(int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.show();
        }
    }

    /**
     * Only the stored value changes; the exhibition type chosen in createInterstitial is not
     * altered, so an interstitial created for event counting keeps that type.
     */
    public void setInterstitialExhibitionInterval(long exhibitionInterval, int index){
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.setExhibitionInterval(exhibitionInterval);
        }
    }

    public void setInterstitialExhibitionEventCount(long eventCount, int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.setExhibitionEventCount(eventCount);
        }
    }

    public void pauseInterstitial(int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.pause();
        }
    }

    public void resumeInterstitial(int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.resume();
        }
    }

    /**
     * Writes the ad's identifier field directly; an out-of-range or destroyed index leaves nothing
     * changed.
     */
    public void setInterstitialIdentifier(String identifier, int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.identifier = identifier;
        }
    }

    public void setInterstitialActivity(Activity activity, int index) {
        if (interstitials.size() > index && interstitials.get(index).getClass() != Object.class){
            SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(index));
            interstitial.setInterstitialActivity(activity);
        }
    }


    /**
     * Logs the exhibition type, then builds the fullscreen ad with the same value-by-type rule as
     * createInterstitial. Unlike an interstitial it is not started here, and the listener and
     * identifier are written straight into its fields.
     */
    public int createFullscreenAd(Activity activity, Types.BannerType type, List<TagValueData> smartAdsTags, SmartAd.ExhibitionType exhibitionType, long exhibitionValue, int displayProbability, boolean stretchImageToFullscreenSize, String identifier) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) create fullscreen ad - Type: %s", this.getClass().getName(), exhibitionType));
        SmartFullscreenAd fullscreenAd = new SmartFullscreenAd(activity, smartAdsTags, exhibitionType, displayProbability, stretchImageToFullscreenSize);
        // With TIME_INTERVAL the value is an interval; with any other exhibition type it is taken
        // as an event count.
        if (exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL) {
            fullscreenAd.setExhibitionInterval(exhibitionValue);
        } else {
            fullscreenAd.setExhibitionEventCount(exhibitionValue);
        }
        fullscreenAd.setBannerType(type);
        fullscreenAd.listener = listener;
        fullscreenAd.identifier = identifier;
        // Appended only after all settings are written, so the index returned below already points
        // at a fully configured ad.
        fullscreenAds.add(fullscreenAd);
        return fullscreenAds.indexOf(fullscreenAd);
    }

    public void destroyFullscreenAd(int index) {
        // The same size and placeholder guard as the other lists; a skipped index produces no log
        // line.
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.destroy();
            fullscreenAds.set(index, new Object());
        }
    }

    public void setFullscreenAdAdUnits(List<TagValueData> value, int index){
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.setTags(value);
        }
    }

    /**
     * Forwards to the ad's registerAndTryToShow; show below bypasses that call and goes straight
     * to the ad's show.
     */
    public void registerEventAndTryToShowFullscreenAd(int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.registerAndTryToShow();
        }
    }

    public void showFullscreenAd(int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.show();
        }
    }

    /**
     * Changes the stored interval only; the exhibition type set at creation stays as it was.
     */
    public void setFullscreenAdExhibitionInterval(long exhibitionInterval, int index){
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.setExhibitionInterval(exhibitionInterval);
        }
    }

    public void setFullscreenAdExhibitionEventCount(long eventCount, int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.setExhibitionEventCount(eventCount);
        }
    }

    public void pauseFullscreenAd(int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.pause();
        }
    }

    public void resumeFullscreenAd(int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.resume();
        }
    }

    public void setFullscreenAdIdentifier(String identifier, int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.identifier = identifier;
        }
    }

    public void setFullscreenAdActivity(Activity activity, int index) {
        if (fullscreenAds.size() > index && fullscreenAds.get(index).getClass() != Object.class){
            SmartFullscreenAd fullscreenAd = ((SmartFullscreenAd) fullscreenAds.get(index));
            fullscreenAd.setFullscreenAdActivity(activity);
        }
    }

    /**
     * Medium rectangles take no exhibition settings; the identifier goes to the constructor, and
     * the current listener is written to the ad's field after it is appended.
     */
    public int createMediumRect(Activity activity, Types.BannerType type, List<TagValueData> value, String identifier){
        MediumRectAd mediumRect = new MediumRectAd(activity, value, identifier);
        mediumRect.setBannerType(type);
        mediumRectAds.add(mediumRect);
        mediumRect.listener = listener;
        return mediumRectAds.indexOf(mediumRect);
    }

    public void destroyMediumRect(int index){
        // Same guard and placeholder rule as destroyBanner, but silent when the index is out of
        // range or already destroyed.
        if (mediumRectAds.size() > index && mediumRectAds.get(index).getClass() != Object.class){
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(index);
            mediumRect.destroy();
            mediumRectAds.set(index, new Object());
        }
    }

    public void setMediumRectAdUnits(List<TagValueData> value, int index){
        if (mediumRectAds.size() > index && mediumRectAds.get(index).getClass() != Object.class){
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(index);
            mediumRect.setTags(value);
        }
    }

    public void setMediumRectPosition(SmartBannerPosition position, int index) {
        if (mediumRectAds.size() > index && mediumRectAds.get(index).getClass() != Object.class){
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(index);
            mediumRect.setPositionConstraint(position);
        }
    }

    public void setMediumRectOffset(int horizontal, int vertical, int index) {
        if (mediumRectAds.size() > index && mediumRectAds.get(index).getClass() != Object.class){
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(index);
            mediumRect.setOffset(horizontal, vertical);
        }
    }

    /**
     * Unlike banners, there is no matching getter for the enabled state of a medium rectangle in
     * this class.
     */
    public void setMediumRectEnabled(boolean enabled, int index) {
        if (mediumRectAds.size() > index && mediumRectAds.get(index).getClass() != Object.class){
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(index);
            mediumRect.setEnabled(enabled);
        }
    }

    public void refreshMediumRect(int index) {
        if (mediumRectAds.size() > index && mediumRectAds.get(index).getClass() != Object.class){
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(index);
            mediumRect.refresh();
        }
    }

    /**
     * Walks all four lists, skipping destroy placeholders, and pauses each live ad before pausing
     * the AdColony mediation. The order is banners, interstitials, fullscreen ads, medium
     * rectangles.
     */
    public void pause() {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).getClass() != Object.class)
                ((SmartBanner)banners.get(i)).pause();
        }
        for (int i = 0; i < interstitials.size(); i++) {
            if (interstitials.get(i).getClass() != Object.class)
                ((SmartInterstitial) interstitials.get(i)).pause();
        }
        for (int i = 0; i < fullscreenAds.size(); i++) {
            if (fullscreenAds.get(i).getClass() != Object.class)
                ((SmartFullscreenAd) fullscreenAds.get(i)).pause();
        }
        for (int i = 0; i < mediumRectAds.size(); i++) {
            if (mediumRectAds.get(i).getClass() != Object.class)
                ((MediumRectAd) mediumRectAds.get(i)).pause();
        }
        // Runs after every list has been walked, so mediation is paused last.
        adColony.pause();
    }

    /**
     * Mirrors pause in the same list order, resuming each live ad and then the AdColony mediation.
     */
    public void resume() {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).getClass() != Object.class)
                ((SmartBanner)banners.get(i)).resume();
        }
        for (int i = 0; i < interstitials.size(); i++) {
            if (interstitials.get(i).getClass() != Object.class)
                ((SmartInterstitial)interstitials.get(i)).resume();
        }
        for (int i = 0; i < fullscreenAds.size(); i++) {
            if (fullscreenAds.get(i).getClass() != Object.class)
                ((SmartFullscreenAd)fullscreenAds.get(i)).resume();
        }
        for (int i = 0; i < mediumRectAds.size(); i++) {
            if (mediumRectAds.get(i).getClass() != Object.class)
                ((MediumRectAd)mediumRectAds.get(i)).resume();
        }
        adColony.resume();
    }

    /**
     * Switches logging on the shared helper instance, so it affects every log call that helper
     * makes, not just this object's.
     */
    public void setLogEnabled(boolean enabled) {
        SmartAdsInformationHelper.instance().setLogEnabled(enabled);
    }

    /**
     * Returns this object's field; ads created earlier keep whatever listener they were given at
     * creation.
     */
    public SmartAd.SmartAdListener getListener() {
        return listener;
    }
}
