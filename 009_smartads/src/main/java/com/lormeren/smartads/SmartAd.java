package com.lormeren.smartads;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.ConsciousTimer;

import java.util.List;

/**
 * Base of the ads: the ad unit tags tried in order (one ad view each), the index of the current
 * view, and the listener that hears of the ad's life.
 */
public abstract class SmartAd {

	public enum ExhibitionType { TIME_INTERVAL, EVENT_COUNT }

	/**
	 * What the ad views report to their ad; view is the ad view that raised it.
	 */
	public interface Listener {
		void onAdLoaded(Object view);

		void onAdFailedToLoad(Object view, int errorCode);

		void onAdOpened(Object view);

		void onAdClosed(Object view);

		void onAdLeftApplication(Object view);
	}

	/**
	 * What an ad reports to its owner; index is the ad view (tag) concerned.
	 */
	public interface SmartAdListener {
		void onReceiveAd(SmartAd ad, int index);

		void onNoFill(SmartAd ad, int index);

		void onFailedToReceiveAd(SmartAd ad, int error, int index);

		void onReadyToPresent(SmartAd ad, int index, boolean willShow);

		void onPresentScreen(SmartAd ad, int index);

		void onDismissScreen(SmartAd ad, int index);

		void onLeaveApplication(SmartAd ad, int index);
	}

	protected List<TagValueData> tags;
	public String identifier;
	protected List<Object> adViews;
	protected int currentAdViewIndex;
	protected SmartAdListener listener;
	protected ConsciousTimer timer;
	protected Types.BannerType bannerType;

	public void setBannerType(Types.BannerType bannerType) {
		this.bannerType = bannerType;
	}

	public void setListener(SmartAdListener listener) {
		this.listener = listener;
	}

	public void setTags(List<TagValueData> tags) {
		this.tags = tags;
	}

	public abstract void pause();

	public abstract void resume();

	public abstract void destroy();
}
