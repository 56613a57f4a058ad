/*
 * Full-screen dialog that shows supplied ad views behind a close button. Views can be set before
 * or after the layout is inflated: addAllBannerViews waits for the container, and onCreateView
 * calls it again. A close click goes to every registered listener. onDestroy drops the listeners
 * and detaches the views.
 */
package com.lormeren.smartads;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SmartFullscreenAdFragment extends DialogFragment {

	private ImageButton closeButton;
	private RelativeLayout adViewContainer;
	/**
	 * Stays null until setBannerViews is called; every element must be an AdView because
	 * addAllBannerViews casts it.
	 */
	private List<Object> bannerViews = null;

	private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Listeners run in registration order, and one added twice runs twice.
			for (OnCloseClickListener closeListener : listeners) {
				closeListener.onCloseClicked(v);
			}
		}
	};

	private List<OnCloseClickListener> listeners = new ArrayList<OnCloseClickListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fullscreenad_fragment, container);

		closeButton = (ImageButton) v.findViewById(R.id.close_image_button);
		adViewContainer = (RelativeLayout) v.findViewById(R.id.ad_view_container);

		addAllBannerViews();
		closeButton.setOnClickListener(closeOnClickListener);

		return v;
	}

	@Override
	public void onDestroy() {
		listeners.clear();

		// Detaching the ad views lets them be added to another parent later, since a view can have
		// only one parent.
		if (adViewContainer != null) {
			adViewContainer.removeAllViews();
		}

		super.onDestroy();
	}

	public void addOnCloseListener(OnCloseClickListener listener) {
		this.listeners.add(listener);
	}

	public void removeOnCloseListener(OnCloseClickListener listener) {
		this.listeners.remove(listener);
	}

	public void clearOnCloseListeners() {
		this.listeners.clear();
	}

	public void setBannerViews(List<Object> bannerViews) {
		// Old views come off before the new list is stored, so both sets are never attached
		// together.
		removeAllBannerViews();
		this.bannerViews = bannerViews;
		addAllBannerViews();
	}

	private void addAllBannerViews() {
		if (adViewContainer == null || bannerViews == null) return;

		for (Object object : bannerViews) {
			adViewContainer.addView((AdView)object, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void removeAllBannerViews() {
		if (adViewContainer != null) {
			adViewContainer.removeAllViews();
		}
	}

	public interface OnCloseClickListener {
		public void onCloseClicked(View view);
	}
}
