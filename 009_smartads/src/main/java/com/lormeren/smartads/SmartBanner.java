/*
 * Puts one AdView per tag, all in one RelativeLayout laid over the activity's content, and loads
 * them one at a time starting with the first tag. A no-fill moves on to the next tag. A success
 * shows only the view that filled and tells the SmartAdListener. Either outcome sets the index
 * back to 0 and schedules the next refresh on a main-looper Handler. The volatile flags are
 * written at once by the setters, and the view work they cause is posted to the UI thread.
 * setListener and GoogleAnalytics.createInstance must run before the first ad event, because the
 * callbacks call both directly.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard banner that keeps one AdView per ad unit tag in its own container over the activity's
 * content. Tags are tried in order on no-fill, only the AdView that filled is shown, and a new ad
 * is requested every refresh interval while the banner is enabled. It starts enabled and loading.
 * Views are only touched on the UI thread; the setters may be called from any thread.
 */
public class SmartBanner extends SmartAd implements SmartAd.Listener {

	/**
	 * Only fields are set here. The container and AdViews are built later on the UI thread, so
	 * view and adViews stay null until that runs, and methods that touch them check for null.
	 */
	public SmartBanner(Activity activity, List<TagValueData> adUnits, AdSize size, long refreshInterval, String identifier) {
		this.currentActivity = activity;
		this.tags = adUnits;
		this.size = size;
		this.refreshInterval = refreshInterval;
		this.identifier = identifier;

		// A new banner is enabled, visible and at the bottom center, with both offsets at 0.
		enabled = true;
		hidden = false;
		positionConstraint = SmartBannerPosition.BOTTOM_CENTER;

		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupAdViews();
				loadAd();
			}
		});
	}

	private void setupAdViews() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)", getClass().getName(), identifier));
		view = new RelativeLayout(currentActivity);
		// Each AdView sits at the same index as its tag, so currentAdViewIndex selects both the
		// view and the tag.
		adViews = new ArrayList<Object>(tags.size());

		for (int i = 0; i < tags.size(); ++i) {
			AdView bannerView = new AdView(currentActivity);
			bannerView.setAdSize(size);
			bannerView.setAdUnitId(tags.get(i).getValue());

			AdListenerImpl adListener = new AdListenerImpl();
			adListener.listener = this;
			adListener.view = bannerView;
			bannerView.setAdListener(adListener);
			// Every view starts invisible; onAdLoaded shows the one that filled.
			bannerView.setVisibility(View.INVISIBLE);

			view.addView(bannerView);
			adViews.add(bannerView);
		}
		currentAdViewIndex = 0;

		// The container goes over the existing content, and updateView then applies the enabled
		// and hidden flags to it.
		currentActivity.addContentView(view, layoutParams());
		updateView();
	}

	/**
	 * Gravity comes from the prefix and suffix of the constant's name. For example, MIDDLE_RIGHT
	 * gives CENTER_VERTICAL | RIGHT.
	 */
	private FrameLayout.LayoutParams layoutParams() {
		String name = positionConstraint.name();
		int vertical = name.startsWith("TOP") ? Gravity.TOP : name.startsWith("MIDDLE") ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
		int horizontal = name.endsWith("LEFT") ? Gravity.LEFT : name.endsWith("CENTER") ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, vertical | horizontal);
		// Offsets are in pixels: positive values move the banner right and down.
		if (horizontal == Gravity.RIGHT) {
			// Against the right edge the margin is negated, so horizontalOffset 20 gives
			// rightMargin -20, which moves the banner 20 px further right, the same direction as
			// leftMargin 20 for left or center.
			params.rightMargin = -horizontalOffset;
		} else {
			params.leftMargin = horizontalOffset;
		}
		if (vertical == Gravity.BOTTOM) {
			// Likewise, verticalOffset 15 gives bottomMargin -15 at the bottom, or topMargin 15 at
			// the top or middle; both move the banner down.
			params.bottomMargin = -verticalOffset;
		} else {
			params.topMargin = verticalOffset;
		}
		return params;
	}

	/** UI thread: applies position and visibility to the container. */
	private void updateView() {
		// The view is still null when a setter runs before setupAdViews has finished on the UI
		// thread.
		if (view == null) {
			return;
		}
		view.setLayoutParams(layoutParams());
		// INVISIBLE rather than GONE, so the container keeps its size in the layout.
		view.setVisibility(enabled && !hidden ? View.VISIBLE : View.INVISIBLE);
	}

	private void onUiThread(Runnable runnable) {
		currentActivity.runOnUiThread(runnable);
	}

	/**
	 * One shared instance, so repeated setter calls post the same Runnable.
	 */
	private final Runnable updateViewTask = new Runnable() {
		@Override
		public void run() {
			updateView();
		}
	};

	/**
	 * This must be one fixed instance, because removeCallbacks(refreshTask) only cancels posts of
	 * that same object.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	/**
	 * Removing first keeps at most one refresh pending. A zero interval, a disabled banner or a
	 * paused banner leaves none pending.
	 */
	private void scheduleRefresh() {
		handler.removeCallbacks(refreshTask);
		if (refreshInterval > 0 && enabled && !paused) {
			handler.postDelayed(refreshTask, refreshInterval);
		}
	}

	private void loadAd() {
		// Nothing to load when there are no tags or setup has not run yet.
		if (adViews == null || adViews.isEmpty()) {
			return;
		}
		SmartAdsInformationHelper.instance().log(String.format("(%s) loading ad view %d (%s)", getClass().getName(), currentAdViewIndex, identifier));
		((AdView) adViews.get(currentAdViewIndex)).loadAd(new AdRequest.Builder().build());
	}

	/**
	 * runOnUiThread runs the load at once when the caller is already on the UI thread, as the
	 * handler's refreshTask is.
	 */
	public void refresh() {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				loadAd();
			}
		});
	}

	public void setPositionConstraint(SmartBannerPosition pos) {
		positionConstraint = pos;
		onUiThread(updateViewTask);
	}

	public void setOffset(int hOffset, int vOffset) {
		horizontalOffset = hOffset;
		verticalOffset = vOffset;
		onUiThread(updateViewTask);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The flag is stored at once, so isEnabled reflects it right away. Enabling restarts the
	 * refresh timer with a full interval, and disabling cancels it. A load already in flight still
	 * finishes.
	 */
	public void setEnabled(boolean enabled) {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Set enabled: %s (%s)", getClass().getName(), enabled, identifier));
		this.enabled = enabled;
		onUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
				scheduleRefresh();
			}
		});
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * This only changes visibility. scheduleRefresh does not look at hidden, so a hidden banner
	 * keeps refreshing.
	 */
	public void setHidden(boolean hidden) {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Set hidden: %s (%s)", getClass().getName(), hidden, identifier));
		this.hidden = hidden;
		onUiThread(updateViewTask);
	}

	public void updateBannerView() {
		onUiThread(updateViewTask);
	}

	/**
	 * Moves the banner's container over the content of the given activity.
	 */
	public void setBannerActivity(final Activity activity) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				// The container is detached from its old parent first, because Android refuses to
				// add a view that still has a parent.
				if (view != null && view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				currentActivity = activity;
				if (view != null) {
					currentActivity.addContentView(view, layoutParams());
					updateView();
				}
			}
		});
	}

	@Override
	public void pause() {
		// The flag is set before the posted task runs, so a scheduleRefresh that runs before that
		// task posts nothing.
		paused = true;
		onUiThread(new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(refreshTask);
				for (Object o : adViews != null ? adViews : new ArrayList<Object>()) {
					((AdView) o).pause();
				}
			}
		});
	}

	@Override
	public void resume() {
		// The refresh restarts with a full interval, not with the time that was left when the
		// banner paused.
		paused = false;
		onUiThread(new Runnable() {
			@Override
			public void run() {
				for (Object o : adViews != null ? adViews : new ArrayList<Object>()) {
					((AdView) o).resume();
				}
				scheduleRefresh();
			}
		});
	}

	@Override
	public void destroy() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy (%s)", getClass().getName(), identifier));
		onUiThread(new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(refreshTask);
				for (Object o : adViews != null ? adViews : new ArrayList<Object>()) {
					AdView adView = (AdView) o;
					// The listener is cleared before destroy, so the destroyed views send no more
					// callbacks here.
					adView.setAdListener(null);
					adView.destroy();
				}
				if (view != null && view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
			}
		});
	}

	@Override
	public void onAdLoaded(Object view) {
		AdView adView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) Received ad: %s (%s)", getClass().getName(), adView.getAdUnitId(), identifier));

		// Only the view that filled is shown, which hides any view that filled before it.
		for (Object o : adViews) {
			((AdView) o).setVisibility(o == adView ? View.VISIBLE : View.INVISIBLE);
		}

		// The listener gets the index that filled. The reset makes the next refresh start again
		// from the first tag.
		listener.onReceiveAd(this, currentAdViewIndex);
		currentAdViewIndex = 0;
		scheduleRefresh();

		CustomEvents.instance().registerImpressionOfStandardBanner();
		GoogleAnalytics.instance().sendEvent("Banners", identifier, "Impressions");
	}

	@Override
	public void onAdFailedToLoad(Object view, int errorCode) {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - ad view: %d, tag: %s, error: %d (%s)", getClass().getName(),
				currentAdViewIndex, tags.get(currentAdViewIndex), errorCode, identifier));

		// Example with 3 tags that all return no-fill: onNoFill at 0, load 1; onNoFill at 1, load
		// 2; onNoFill at 2, then onFailedToReceiveAd at 2, reset to 0 and schedule a refresh. Any
		// other error code goes straight to the failure.
		if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
			listener.onNoFill(this, currentAdViewIndex);
			if (currentAdViewIndex + 1 < adViews.size()) {
				++currentAdViewIndex;
				loadAd();
				return;
			}
		}
		listener.onFailedToReceiveAd(this, errorCode, currentAdViewIndex);
		currentAdViewIndex = 0;
		scheduleRefresh();
	}

	@Override
	public void onAdOpened(Object view) {
	}

	@Override
	public void onAdClosed(Object view) {
	}

	@Override
	public void onAdLeftApplication(Object view) {
		// The index comes from the view that was clicked, not from currentAdViewIndex, which has
		// already gone back to 0 after the load.
		listener.onLeaveApplication(this, adViews.indexOf(view));

		CustomEvents.instance().registerClickOfStandardBanner();
		GoogleAnalytics.instance().sendEvent("Banners", identifier, "Click");
	}

	private Activity currentActivity;
	/**
	 * Bound to the main looper, so refreshTask always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * These are volatile because the setters may write them from any thread while the UI thread
	 * reads them.
	 */
	private volatile boolean enabled;
	private volatile boolean hidden;
	private volatile boolean paused;
	private RelativeLayout view;

	private SmartBannerPosition positionConstraint;
	private int horizontalOffset;
	private int verticalOffset;
	/**
	 * Milliseconds; 0 or less turns refreshing off.
	 */
	private long refreshInterval;

	private AdSize size;
}
