/*
 * Keeps a registry of banner, interstitial, fullscreen and medium rectangle ads and lets callers
 * drive each one through an integer handle. Each create method builds an ad, gives it the shared
 * listener and returns the slot it was appended to. Every other per-ad method looks that slot up
 * again, checks that it is in range and not a tombstone, casts it and forwards the call.
 * Destroying an ad leaves a plain Object in its slot, so handles handed out later keep their
 * positions. The constructor sets up AdColony and AppLovin before any ad exists, and pause and
 * resume fan out to every live ad and then to AdColony.
 */
package com.lormeren.smartads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.mediation.AdColonyMediation;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Subclasses provide the listener; this class only reads that field and hands its current value to
 * each ad when the ad is created.
 */
public abstract class SmartAdsAPI {
    /**
     * This value is copied into each ad at creation, so assigning a new listener later does not
     * reach ads that already exist. Ads created while it is null receive null.
     */
    protected SmartAd.SmartAdListener listener;
    /**
     * Slot index equals the handle returned by createBanner. A destroyed slot holds a bare Object
     * rather than being removed, so the list only grows. For example, after creating banners 0 and
     * 1 and destroying 0, the list is [Object, banner] and the next banner gets handle 2.
     */
    protected ArrayList<Object> banners = new ArrayList<>();
    protected ArrayList<Object> interstitials = new ArrayList<>();
    protected ArrayList<Object> fullscreenAds = new ArrayList<>();
    /**
     * Assigned in the constructor rather than inline like the other lists. Either way it exists
     * before any method can run.
     */
    protected ArrayList<Object> mediumRectAds;
    private Timer timer;
    /**
     * Created in the constructor. pause and resume call it unconditionally after handling the ad
     * lists.
     */
    private AdColonyMediation adColony;

    /**
     * Unlike createInterstitial, this does not start the ad. The banner is configured, stored and
     * given the listener, and its handle is then returned.
     */
    public int createBanner(Activity activity, Types.BannerType bannerType,
                            List<TagValueData> adUnits, AdSize size, long refreshInterval,
                            String identifier) {
        final SmartBanner smartBanner = new SmartBanner(activity, adUnits, size, refreshInterval, identifier);
        smartBanner.setBannerType(bannerType);
        banners.add(smartBanner);
        smartBanner.setListener(listener);
        // The banner was just appended, so this is its position at the end of the list, which is
        // the previous size.
        return banners.indexOf(smartBanner);
    }

    /**
     * Destroys the banner and then tombstones its slot, which lets a second call on the same
     * handle fall into the logging branch. Only the banner destroy path logs; the other destroy
     * methods ignore stale handles silently.
     */
    public void destroyBanner(int SmartBannerID) {
        // The size check comes first so that an over-large handle never reaches get. Only the bare
        // tombstone Object has exactly Object as its class, so live ads pass the second test.
        // Negative handles are not screened here, so callers must pass a handle from createBanner.
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.destroy();
            // Replacing the entry instead of removing it keeps every later banner at its original
            // index. Removing it would shift those indices down by one and silently redirect
            // existing handles.
            banners.set(SmartBannerID, new Object());
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner %d already destroyed",
                getClass().getName(), SmartBannerID));
        }
    }

    /**
     * Replaces the tag list the banner uses. A stale or unknown handle is ignored without any log.
     */
    public void setBannerAdUnits(List<TagValueData> adUnits, int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.setTags(adUnits);
        }
    }

    /**
     * Each banner setter below repeats the same range and tombstone guard and does nothing for an
     * invalid handle.
     */
    public void setBannerPosition(SmartBannerPosition position, int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.setPositionConstraint(position);
        }
    }

    public void setBannerOffset(int x, int y, int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.setOffset(x, y);
        }
    }

    /**
     * Returns false both for a disabled banner and for a destroyed or unknown handle, so callers
     * cannot tell these cases apart from the result.
     */
    public boolean isBannerEnabled(int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            return banner.isEnabled();
        }
        return false;
    }

    public void setBannerEnabled(boolean enabled, int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.setEnabled(enabled);
        }
    }

    /**
     * As with isBannerEnabled, an invalid handle reads as not hidden.
     */
    public boolean isBannerHidden(int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            return banner.isHidden();
        }
        return false;
    }

    public void setBannerHidden(boolean isHidden, int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.setHidden(isHidden);
        }
    }

    public void updateBannerView(int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.updateBannerView();
        }
    }

    /**
     * Points an existing banner at a new activity, for example after the host activity is
     * recreated.
     */
    public void setBannerActivity(Activity activity, int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.setBannerActivity(activity);
        }
    }

    /**
     * Per-banner controls such as this one act on one handle, while pause and resume further down
     * cover every live ad.
     */
    public void refreshBanner(int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.refresh();
        }
    }

    public void pauseBanner(int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.pause();
        }
    }

    public void resumeBanner(int SmartBannerID) {
        if (banners.size() > SmartBannerID && !banners.get(SmartBannerID).getClass().equals(Object.class)) {
            SmartBanner banner = (SmartBanner) banners.get(SmartBannerID);
            banner.resume();
        }
    }

    /**
     * exhibitionIntervalOrEventCount is read as a time interval or as an event count depending on
     * exhibitionType. The two cascade retry values are passed through in seconds, one for Wi-Fi
     * and one for cellular.
     */
    public int createInterstitial(Activity activity, Types.BannerType bannerType,
                                  List<TagValueData> adUnits, SmartAd.ExhibitionType exhibitionType,
                                  long exhibitionIntervalOrEventCount, int videoFrequency,
                                  int cascadeRetryInWifiIntervalInSec, int cascadeRetryInCellularIntervalInSec,
                                  String identifier) {

        final SmartInterstitial interstitialAd = new SmartInterstitial(activity, adUnits, exhibitionType, videoFrequency);
        // Any exhibitionType other than TIME_INTERVAL takes the event-count path. For example,
        // EVENT_COUNT with a value of 3 calls setExhibitionEventCount(3).
        if(exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL)
            interstitialAd.setExhibitionInterval(exhibitionIntervalOrEventCount);
        else // exhibitionType == SmartAd.ExhibitionType.EVENT_COUNT
            interstitialAd.setExhibitionEventCount(exhibitionIntervalOrEventCount);
        interstitialAd.setBannerType(bannerType);
        interstitialAd.setCascadeRetryInCellularIntervalInSec(cascadeRetryInCellularIntervalInSec);
        interstitialAd.setCascadeRetryInWifiIntervalInSec(cascadeRetryInWifiIntervalInSec);
        // Every setting, including the listener and identifier, is applied before start at the
        // end. The identifier field is written directly instead of through a setter.
        interstitialAd.setListener(listener);
        interstitials.add(interstitialAd);
        interstitialAd.identifier = identifier;
        // Interstitials are the only ads started during creation; banners, fullscreen ads and
        // medium rectangles are returned without a start call.
        interstitialAd.start();
        return interstitials.indexOf(interstitialAd);
    }

    /**
     * Same tombstone scheme as destroyBanner, but a stale handle is ignored without logging.
     */
    public void destroyInterstitial(int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.destroy();
            interstitials.set(interstitialID, new Object());
        }
    }

    public void setInterstitialAdUnits(List<TagValueData> adUnits, int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.setTags(adUnits);
        }
    }

    /**
     * Forwards to registerAndTryToShow on the interstitial. Any counting toward the exhibition
     * rule happens inside SmartInterstitial, not here.
     */
    public void registerEventAndTryToShowInterstitial(int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.registerAndTryToShow();
        }
    }

    /**
     * Forwards directly to show, with none of the event registration done by
     * registerEventAndTryToShowInterstitial.
     */
    public void showInterstitial(int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.show();
        }
    }

    /**
     * No check against the exhibition type given at creation is made here, so the interval is
     * passed on whatever that type was.
     */
    public void setInterstitialExhibitionInterval(long exhibitionInterval, int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.setExhibitionInterval(exhibitionInterval);
        }
    }

    /**
     * Like the interval setter, this forwards without comparing against the creation-time
     * exhibition type.
     */
    public void setInterstitialExhibitionEventCount(long exhibitionEventCount, int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.setExhibitionEventCount(exhibitionEventCount);
        }
    }

    public void pauseInterstitial(int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.pause();
        }
    }

    public void resumeInterstitial(int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.resume();
        }
    }

    /**
     * Overwrites the public identifier field directly, the same way createInterstitial sets it.
     */
    public void setInterstitialIdentifier(String identifier, int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.identifier = identifier;
        }
    }

    public void setInterstitialActivity(Activity activity, int interstitialID) {
        if (interstitials.size() > interstitialID && !interstitials.get(interstitialID).getClass().equals(Object.class)) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialID);
            interstitial.setInterstitialActivity(activity);
        }
    }

    /**
     * Mirrors createInterstitial but has no cascade retry settings, takes stretchImage, and never
     * calls start. It also logs the exhibition type on every call.
     */
    public int createFullscreenAd(Activity activity, Types.BannerType bannerType,
                                  List<TagValueData> adUnits, SmartAd.ExhibitionType exhibitionType,
                                  long exhibitionIntervalOrEventCount, int videoFrequency, boolean stretchImage, String identifier) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) create fullscreen ad - Type: %s", getClass().getName(), exhibitionType));

        final SmartFullscreenAd fullscreenAd = new SmartFullscreenAd(activity, adUnits, exhibitionType, videoFrequency, stretchImage);
        // As for interstitials, anything other than TIME_INTERVAL is treated as an event count.
        if(exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL)
            fullscreenAd.setExhibitionInterval(exhibitionIntervalOrEventCount);
        else // exhibitionType == SmartAd.ExhibitionType.EVENT_COUNT
            fullscreenAd.setExhibitionEventCount(exhibitionIntervalOrEventCount);
        fullscreenAd.setBannerType(bannerType);
        // The listener is assigned through the field here, while banners and interstitials go
        // through setListener.
        fullscreenAd.listener = listener;
        fullscreenAd.identifier = identifier;
        fullscreenAds.add(fullscreenAd);
        return fullscreenAds.indexOf(fullscreenAd);
    }

    /**
     * Destroys the ad and tombstones its slot so that other fullscreen handles keep their indices.
     */
    public void destroyFullscreenAd(int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.destroy();
            fullscreenAds.set(fullscreenID, new Object());
        }
    }

    public void setFullscreenAdAdUnits(List<TagValueData> unitsList, int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.setTags(unitsList);
        }
    }

    /**
     * Forwards to registerAndTryToShow; a stale handle produces no event and no log.
     */
    public void registerEventAndTryToShowFullscreenAd(int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.registerAndTryToShow();
        }
    }

    public void showFullscreenAd(int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.show();
        }
    }

    /**
     * Forwards the interval regardless of the exhibition type chosen when the ad was created.
     */
    public void setFullscreenAdExhibitionInterval(long exhibitionInterval, int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.setExhibitionInterval(exhibitionInterval);
        }
    }

    public void setFullscreenAdExhibitionEventCount(long exhibitionEventCount, int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.setExhibitionEventCount(exhibitionEventCount);
        }
    }

    public void pauseFullscreenAd(int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.pause();
        }
    }

    public void resumeFullscreenAd(int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.resume();
        }
    }

    /**
     * Writes the public identifier field directly, matching createFullscreenAd.
     */
    public void setFullscreenAdIdentifier(String identifier, int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.identifier = identifier;
        }
    }

    /**
     * Rebinds the fullscreen ad to a new host activity.
     */
    public void setFullscreenAdActivity(Activity activity, int fullscreenID) {
        if (fullscreenAds.size() > fullscreenID && !fullscreenAds.get(fullscreenID).getClass().equals(Object.class)) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenID);
            fullscreenAd.setFullscreenAdActivity(activity);
        }
    }

    /**
     * The identifier goes to the constructor, and the listener field is assigned after the ad is
     * already in the list. The returned handle indexes mediumRectAds only, so the numbering is
     * separate from the banner handles.
     */
    public int createMediumRect(Activity activity, Types.BannerType bannerType, List<TagValueData> adUnits, String identifier) {
        final MediumRectAd mediumRect = new MediumRectAd(activity, adUnits, identifier);
        mediumRect.setBannerType(bannerType);
        mediumRectAds.add(mediumRect);
        mediumRect.listener = listener;
        return mediumRectAds.indexOf(mediumRect);
    }

    /**
     * Uses the same tombstone scheme as the other destroy methods.
     */
    public void destroyMediumRect(int mRectID) {
        if (mediumRectAds.size() > mRectID && !mediumRectAds.get(mRectID).getClass().equals(Object.class)) {
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(mRectID);
            mediumRect.destroy();
            mediumRectAds.set(mRectID, new Object());
        }
    }

    public void setMediumRectAdUnits(List<TagValueData> adUnits, int mRectID) {
        if (mediumRectAds.size() > mRectID && !mediumRectAds.get(mRectID).getClass().equals(Object.class)) {
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(mRectID);
            mediumRect.setTags(adUnits);
        }
    }

    /**
     * The medium rectangle controls reuse the banner position and offset types and the same guard,
     * ignoring invalid handles.
     */
    public void setMediumRectPosition(SmartBannerPosition position, int mRectID) {
        if (mediumRectAds.size() > mRectID && !mediumRectAds.get(mRectID).getClass().equals(Object.class)) {
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(mRectID);
            mediumRect.setPositionConstraint(position);
        }
    }

    public void setMediumRectOffset(int x, int y, int mRectID) {
        if (mediumRectAds.size() > mRectID && !mediumRectAds.get(mRectID).getClass().equals(Object.class)) {
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(mRectID);
            mediumRect.setOffset(x, y);
        }
    }

    public void setMediumRectEnabled(boolean isEnabled, int mRectID) {
        if (mediumRectAds.size() > mRectID && !mediumRectAds.get(mRectID).getClass().equals(Object.class)) {
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(mRectID);
            mediumRect.setEnabled(isEnabled);
        }
    }

    public void refreshMediumRect(int mRectID) {
        if (mediumRectAds.size() > mRectID && !mediumRectAds.get(mRectID).getClass().equals(Object.class)) {
            MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(mRectID);
            mediumRect.refresh();
        }
    }

    /**
     * Visits all four lists in order, skipping tombstones so that destroyed ads are never cast or
     * called. An empty list simply skips its loop.
     */
    public void pause() {
        for (int i = 0; i < banners.size(); ++i) {
            if (!banners.get(i).getClass().equals(Object.class)) {
                SmartBanner banner = (SmartBanner) banners.get(i);
                banner.pause();
            }
        }

        for (int i = 0; i < interstitials.size(); ++i) {
            if (!interstitials.get(i).getClass().equals(Object.class)) {
                SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(i);
                interstitial.pause();
            }
        }

        for (int i = 0; i < fullscreenAds.size(); ++i) {
            if (!fullscreenAds.get(i).getClass().equals(Object.class)) {
                SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(i);
                fullscreenAd.pause();
            }
        }

        for (int i = 0; i < mediumRectAds.size(); ++i) {
            if (!mediumRectAds.get(i).getClass().equals(Object.class)) {
                MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(i);
                mediumRect.pause();
            }
        }

        // Runs after every ad has been paused. It relies on the constructor having set adColony.
        adColony.pause();
    }

    /**
     * Walks the same four lists in the same order as pause, then resumes AdColony last.
     */
    public void resume() {
        for (int i = 0; i < banners.size(); ++i) {
            if (!banners.get(i).getClass().equals(Object.class)) {
                SmartBanner banner = (SmartBanner) banners.get(i);
                banner.resume();
            }
        }

        for (int i = 0; i < interstitials.size(); ++i) {
            if (!interstitials.get(i).getClass().equals(Object.class)) {
                SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(i);
                interstitial.resume();
            }
        }

        for (int i = 0; i < fullscreenAds.size(); ++i) {
            if (!fullscreenAds.get(i).getClass().equals(Object.class)) {
                SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(i);
                fullscreenAd.resume();
            }
        }

        for (int i = 0; i < mediumRectAds.size(); ++i) {
            if (!mediumRectAds.get(i).getClass().equals(Object.class)) {
                MediumRectAd mediumRect = (MediumRectAd) mediumRectAds.get(i);
                mediumRect.resume();
            }
        }

        adColony.resume();
    }

    /**
     * Returns the listener currently held, which ads created earlier may no longer share if the
     * field has since changed.
     */
    public SmartAd.SmartAdListener getListener() {
        return listener;
    }

    /**
     * Sets logging on the helper returned by instance(), not on this object, so it also affects
     * log calls from any other code that uses that helper.
     */
    public void setLogEnabled(boolean enable) {
        SmartAdsInformationHelper.instance().setLogEnabled(enable);
    }

    /**
     * Field initializers have already created the banner, interstitial and fullscreen lists before
     * this body runs. The medium rectangle list and the AdColony mediation are created here, and
     * the AppLovin SDK is initialized with the same activity before the version is logged.
     */
    public SmartAdsAPI(Activity activity) {
        mediumRectAds = new ArrayList<>();
        adColony = new AdColonyMediation(activity);
        AppLovinSdk.initializeSdk(activity);
        SmartAdsInformationHelper.instance().log("(SmartAdsAPI) Initializing - version: " + SmartAdsInformationHelper.getLibVersion());
    }
}
