/*
 * Forwards position, offset, enabling, refresh and destroy for one medium rectangle to the
 * SmartAdsManager singleton, with this object's id as the last argument.
 */
package com.lormeren.smartads.ads;

import com.lormeren.smartads.SmartAdsManager;
import com.lormeren.smartads.SmartBannerPosition;

/**
 * The medium rectangle of the inventory, by its SmartAdsManager handle.
 */
public class MediumRect {

	/**
	 * Fixed at construction; every call passes it to the manager unchanged.
	 */
	private final int id;

	public MediumRect(int id) {
		this.id = id;
	}

	public void setPosition(SmartBannerPosition position) {
		SmartAdsManager.instance().setMediumRectPosition(position, id);
	}

	public void setOffset(int x, int y) {
		SmartAdsManager.instance().setMediumRectOffset(x, y, id);
	}

	public void setEnabled(boolean enabled) {
		SmartAdsManager.instance().setMediumRectEnabled(enabled, id);
	}

	public void refresh() {
		SmartAdsManager.instance().refreshMediumRect(id);
	}

	public void destroy() {
		SmartAdsManager.instance().destroyMediumRect(id);
	}
}
