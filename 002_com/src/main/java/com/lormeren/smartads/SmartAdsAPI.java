/*
 * Registry that creates and drives four kinds of ad object for an Activity: banners,
 * interstitials, fullscreen ads and medium rectangles. Each create method appends a new ad to its
 * own list and returns its position. Every other method takes that position as idx, checks it,
 * casts the entry and forwards one call. Destroyed entries are replaced with a plain Object rather
 * than removed, so indices already handed out stay valid, and every lookup and the pause/resume
 * loops skip those placeholders.
 */
package com.lormeren.smartads;

import android.app.Activity;

import com.lormeren.smartads.SmartAd.ExhibitionType;
import com.lormeren.smartads.SmartAd.SmartAdListener;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types.BannerType;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class SmartAdsAPI {

	/**
	 * Each list holds one ad type or placeholder Objects; the list, not the entry, decides which
	 * cast the accessors use.
	 */
	protected ArrayList<Object> banners = new ArrayList<Object>();
	protected ArrayList<Object> interstitials = new ArrayList<Object>();
	protected ArrayList<Object> fullscreenAds = new ArrayList<Object>();
	protected ArrayList<Object> mediumRectAds = new ArrayList<Object>();
	/**
	 * Handed to each ad when it is created, so ads made before this field changes keep the
	 * reference they were given.
	 */
	protected SmartAdListener listener;

	@SuppressWarnings("unused")
	private Timer timer;

	/**
	 * The activity argument is not stored; each create method takes its own Activity.
	 */
	public SmartAdsAPI(Activity activity) {
		SmartAdsInformationHelper.instance().log("(SmartAdsAPI) Initializing - version: " + SmartAdsInformationHelper.getLibVersion());
	}

	// BANNERS
	public int createBanner(Activity activity, BannerType bannerType, List<TagValueData> idList, AdSize adSize, long adsInterval, String identifier) {
		// Unlike interstitials and fullscreen ads, a banner gets no start call here, and its
		// listener is set after it joins the list.
		SmartBanner newBanner = new SmartBanner(activity, idList, adSize, adsInterval, identifier);
		newBanner.setBannerType(bannerType);
		banners.add(newBanner);
		newBanner.setListener(listener);
		// Indices are never reused: after banners 0, 1 and 2 are created and 1 is destroyed, slot
		// 1 holds a placeholder, banner 2 keeps index 2, and the next banner gets 3.
		return banners.indexOf(newBanner);
	}

	public void destroyBanner(final int idx) {
		// Guard shared by every banner accessor: an idx past the end or a destroyed slot makes the
		// call a no-op, or false for the boolean getters. Only the upper bound is checked, so idx
		// must be non-negative or get throws IndexOutOfBoundsException.
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Banner %d already destroyed", this.getClass().getName(), idx));
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		// The banner is destroyed before its slot is overwritten; replacing rather than removing
		// keeps later indices from shifting down by one.
		banner.destroy();
		banners.set(idx, new Object());
	}

	public void setBannerAdUnits(List<TagValueData> tagList, int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.setTags(tagList);

	}

	public void setBannerPosition(SmartBannerPosition position, int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.setPositionConstraint(position);
	}

	public void setBannerOffset(int x, int y, int idx) {

		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.setOffset(x, y);
	}

	/**
	 * Returns false both for a disabled banner and for an unknown or destroyed idx, so callers
	 * cannot tell these cases apart.
	 */
	public boolean isBannerEnabled(int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return false;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		return banner.isEnabled();
	}

	public void setBannerEnabled(boolean enabled, int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.setEnabled(enabled);
	}

	/**
	 * An unknown or destroyed idx also reports false here.
	 */
	public boolean isBannerHidden(int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return false;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		return banner.isHidden();
	}

	public void setBannerHidden(boolean hidden, int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.setHidden(hidden);
	}

	public void updateBannerView(int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.updateBannerView();
	}

	public void setBannerActivity(Activity activity, int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.setBannerActivity(activity);
	}

	public void refreshBanner(int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.refresh();
	}

	public void pauseBanner(int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.pause();
	}

	public void resumeBanner(int idx) {
		if ((banners.size() <= idx) || (banners.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartBanner banner = (SmartBanner) banners.get(idx);
		banner.resume();
	}

	// INTERSTITIALS
	public int createInterstitial(Activity activity, BannerType bannerType, List<TagValueData> idList, ExhibitionType exhibitionType, long trigger,
										int prob, int wifiTime, int mobiTime, String identifier) {

		// prob goes only to the constructor; trigger is interpreted below according to
		// exhibitionType.
		SmartInterstitial newInterstitial = new SmartInterstitial(activity, idList, exhibitionType, prob);

		// trigger is a time interval only for TIME_INTERVAL. Any other type treats it as an event
		// count, so trigger 3 with an event-based type becomes setExhibitionEventCount(3).
		if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
			newInterstitial.setExhibitionInterval(trigger);
		} else {
			newInterstitial.setExhibitionEventCount(trigger);
		}
		newInterstitial.setBannerType(bannerType);
		// The parameters arrive as wifiTime then mobiTime, but mobiTime goes to the cellular
		// setter and wifiTime to the wifi one.
		newInterstitial.setCascadeRetryInCellularIntervalInSec(mobiTime);
		newInterstitial.setCascadeRetryInWifiIntervalInSec(wifiTime);
		newInterstitial.setListener(listener);
		interstitials.add(newInterstitial);

		newInterstitial.identifier = identifier;
		// start runs only after the ad is configured and added to the list, so its listener,
		// identifier, trigger and retry times are already in place.
		newInterstitial.start();
		return interstitials.indexOf(newInterstitial);
	}

	public void destroyInterstitial(int idx) {
		// Same bounds-and-placeholder guard as the banner methods, applied to the interstitial
		// list.
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.destroy();
		interstitials.set(idx, new Object());
	}

	public void setInterstitialAdUnits(List<TagValueData> tagList, int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.setTags(tagList);

	}

	public void registerEventAndTryToShowInterstitial(int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.registerAndTryToShow();
	}

	public void showInterstitial(int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.show();
	}

	public void setInterstitialExhibitionInterval(long interval, int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.setExhibitionInterval(interval);
	}

	public void setInterstitialExhibitionEventCount(long eventCount, int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.setExhibitionEventCount(eventCount);
	}

	public void pauseInterstitial(int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.pause();
	}

	public void resumeInterstitial(int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.resume();
	}

	public void setInterstitialIdentifier(String identifier, int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		// identifier is a public field written directly; no setter runs, so nothing else on the
		// interstitial is updated.
		i.identifier = identifier;
	}

	public void setInterstitialActivity(Activity activity, int idx) {
		if ((interstitials.size() <= idx) || (interstitials.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartInterstitial i = (SmartInterstitial) interstitials.get(idx);
		i.setInterstitialActivity(activity);
	}

	// FULLSCREENADS
	public int createFullscreenAd(Activity activity, BannerType bannerType, List<TagValueData> idList, ExhibitionType exhibitionType, long trigger, int prob,
										boolean stretched, String identifier) {

		// The log runs before construction, so it appears even if the constructor throws.
		SmartAdsInformationHelper.instance().log(String.format("(%s) create fullscreen ad - Type: %s", this.getClass().getName(), exhibitionType));
		// stretched is only passed to the constructor and has no setter here, so changing it means
		// destroying and recreating the ad.
		SmartFullscreenAd newFullscreenAd = new SmartFullscreenAd(activity, idList, exhibitionType, prob, stretched);

		if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
			newFullscreenAd.setExhibitionInterval(trigger);
		} else {
			newFullscreenAd.setExhibitionEventCount(trigger);
		}
		newFullscreenAd.setBannerType(bannerType);
		// listener and identifier are assigned as fields directly, unlike the setListener call
		// used for interstitials.
		newFullscreenAd.listener = listener;
		newFullscreenAd.identifier = identifier;
		fullscreenAds.add(newFullscreenAd);
		// Like interstitials, fullscreen ads begin loading as soon as they are created.
		newFullscreenAd.start();

		return fullscreenAds.indexOf(newFullscreenAd);
	}

	public void destroyFullscreenAd(int idx) {
		// Same guard as for banners, applied to the fullscreen list; a destroyed slot turns every
		// call into a no-op.
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.destroy();
		fullscreenAds.set(idx, new Object());
	}

	public void setFullscreenAdAdUnits(List<TagValueData> tagList, int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.setTags(tagList);

	}

	public void registerEventAndTryToShowFullscreenAd(int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.registerAndTryToShow();
	}

	public void showFullscreenAd(int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.show();
	}

	public void setFullscreenAdExhibitionInterval(long interval, int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.setExhibitionInterval(interval);
	}

	public void setFullscreenAdExhibitionEventCount(long eventCount, int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.setExhibitionEventCount(eventCount);
	}

	public void pauseFullscreenAd(int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.pause();
	}

	public void resumeFullscreenAd(int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.resume();
	}

	public void setFullscreenAdIdentifier(String identifier, int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.identifier = identifier;
	}

	public void setFullscreenAdActivity(Activity activity, int idx) {
		if ((fullscreenAds.size() <= idx) || (fullscreenAds.get(idx).getClass() == Object.class)) {
			return;
		}

		SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(idx);
		fullscreenAd.setFullscreenAdActivity(activity);
	}

	// MEDIUMRECTS
	public int createMediumRect(Activity activity, BannerType bannerType, List<TagValueData> idList, String identifier) {
		// identifier goes into the constructor. Like banners, medium rectangles are not started
		// here and get their listener after joining the list.
		MediumRectAd newMRec = new MediumRectAd(activity, idList, identifier);
		newMRec.setBannerType(bannerType);
		mediumRectAds.add(newMRec);
		newMRec.listener = listener;
		return mediumRectAds.indexOf(newMRec);
	}

	public void destroyMediumRect(int idx) {
		// Same bounds-and-placeholder guard, applied to the medium rectangle list.
		if ((mediumRectAds.size() <= idx) || (mediumRectAds.get(idx).getClass() == Object.class)) {
			return;
		}

		MediumRectAd mrect = (MediumRectAd) mediumRectAds.get(idx);
		mrect.destroy();
		mediumRectAds.set(idx, new Object());
	}

	public void setMediumRectAdUnits(List<TagValueData> tagList, int idx) {
		if ((mediumRectAds.size() <= idx) || (mediumRectAds.get(idx).getClass() == Object.class)) {
			return;
		}

		MediumRectAd mrect = (MediumRectAd) mediumRectAds.get(idx);
		mrect.setTags(tagList);

	}

	public void setMediumRectPosition(SmartBannerPosition position, int idx) {
		if ((mediumRectAds.size() <= idx) || (mediumRectAds.get(idx).getClass() == Object.class)) {
			return;
		}

		MediumRectAd mrect = (MediumRectAd) mediumRectAds.get(idx);
		mrect.setPositionConstraint(position);
	}

	public void setMediumRectOffset(int x, int y, int idx) {
		if ((mediumRectAds.size() <= idx) || (mediumRectAds.get(idx).getClass() == Object.class)) {
			return;
		}

		MediumRectAd mrect = (MediumRectAd) mediumRectAds.get(idx);
		mrect.setOffset(x, y);
	}

	public void setMediumRectEnabled(boolean enabled, int idx) {
		if ((mediumRectAds.size() <= idx) || (mediumRectAds.get(idx).getClass() == Object.class)) {
			return;
		}

		MediumRectAd mrect = (MediumRectAd) mediumRectAds.get(idx);
		mrect.setEnabled(enabled);
	}

	public void refreshMediumRect(int idx) {
		if ((mediumRectAds.size() <= idx) || (mediumRectAds.get(idx).getClass() == Object.class)) {
			return;
		}

		MediumRectAd mrect = (MediumRectAd) mediumRectAds.get(idx);
		mrect.refresh();
	}

	// LIFECYCLES
	public void pause() {
		// Pauses every live ad in the four lists in a fixed order: banners, interstitials,
		// fullscreen ads, medium rectangles. Placeholder slots are skipped so no plain Object is
		// cast.
		for (int i = 0; i < banners.size(); i++) {
			if (banners.get(i).getClass() != Object.class) {
				((SmartBanner) banners.get(i)).pause();
			}
		}
		for (int i = 0; i < interstitials.size(); i++) {
			if (interstitials.get(i).getClass() != Object.class) {
				((SmartInterstitial) interstitials.get(i)).pause();
			}
		}
		for (int i = 0; i < fullscreenAds.size(); i++) {
			if (fullscreenAds.get(i).getClass() != Object.class) {
				((SmartFullscreenAd) fullscreenAds.get(i)).pause();
			}
		}
		for (int i = 0; i < mediumRectAds.size(); i++) {
			if (mediumRectAds.get(i).getClass() != Object.class) {
				((MediumRectAd) mediumRectAds.get(i)).pause();
			}
		}
	}

	public void resume() {
		// Mirror of pause: resumes the same live ads in the same order and skips destroyed slots.
		for (int i = 0; i < banners.size(); i++) {
			if (banners.get(i).getClass() != Object.class) {
				((SmartBanner) banners.get(i)).resume();
			}
		}
		for (int i = 0; i < interstitials.size(); i++) {
			if (interstitials.get(i).getClass() != Object.class) {
				((SmartInterstitial) interstitials.get(i)).resume();
			}
		}
		for (int i = 0; i < fullscreenAds.size(); i++) {
			if (fullscreenAds.get(i).getClass() != Object.class) {
				((SmartFullscreenAd) fullscreenAds.get(i)).resume();
			}
		}
		for (int i = 0; i < mediumRectAds.size(); i++) {
			if (mediumRectAds.get(i).getClass() != Object.class) {
				((MediumRectAd) mediumRectAds.get(i)).resume();
			}
		}
	}

	public void setLogEnabled(boolean enabled) {
		// Sets logging on the object returned by SmartAdsInformationHelper.instance(), the same
		// call the constructor logs through.
		SmartAdsInformationHelper.instance().setLogEnabled(enabled);
	}

	public SmartAdListener getListener() {
		return listener;
	}
}
