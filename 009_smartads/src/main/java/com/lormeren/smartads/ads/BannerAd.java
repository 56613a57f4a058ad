/*
 * Turns an integer id into banner calls: each method looks up the SmartAdsManager singleton afresh
 * and forwards its arguments with the id appended last. Position, offset, enabled and hidden state
 * all live in the manager. Two BannerAd objects with the same id therefore address the same
 * banner.
 */
package com.lormeren.smartads.ads;

import android.app.Activity;

import com.lormeren.smartads.SmartAdsManager;
import com.lormeren.smartads.SmartBannerPosition;

/**
 * A banner of the inventory, by its SmartAdsManager handle.
 */
public class BannerAd {

	/**
	 * Fixed at construction, so one object always addresses the same manager entry, even after
	 * destroy.
	 */
	private final int id;

	public BannerAd(int id) {
		this.id = id;
	}

	public void updateBannerView() {
		SmartAdsManager.instance().updateBannerView(id);
	}

	public void setBannerActivity(Activity activity) {
		SmartAdsManager.instance().setBannerActivity(activity, id);
	}

	public void setPosition(SmartBannerPosition position) {
		SmartAdsManager.instance().setBannerPosition(position, id);
	}

	public void setOffset(int x, int y) {
		SmartAdsManager.instance().setBannerOffset(x, y, id);
	}

	/**
	 * Read from the manager on every call and never cached here, so the result reflects any change
	 * made through another handle with the same id.
	 */
	public boolean isEnabled() {
		return SmartAdsManager.instance().isBannerEnabled(id);
	}

	public void setEnabled(boolean enabled) {
		SmartAdsManager.instance().setBannerEnabled(enabled, id);
	}

	public boolean isHidden() {
		return SmartAdsManager.instance().isBannerHidden(id);
	}

	public void setHidden(boolean hidden) {
		SmartAdsManager.instance().setBannerHidden(hidden, id);
	}

	public void refresh() {
		SmartAdsManager.instance().refreshBanner(id);
	}

	public void pause() {
		SmartAdsManager.instance().pauseBanner(id);
	}

	public void resume() {
		SmartAdsManager.instance().resumeBanner(id);
	}

	public void destroy() {
		SmartAdsManager.instance().destroyBanner(id);
	}
}
