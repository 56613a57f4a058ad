package com.lormeren.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.R;

/**
 * The game's screen in the Unity example: a plain activity holding the banner container
 * (R.id.ad_container, at the bottom) and the native ad container (R.id.native_ad_container).
 */
public class UnityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout nativeAdContainer = new FrameLayout(this);
        nativeAdContainer.setId(R.id.native_ad_container);
        root.addView(nativeAdContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout adContainer = new FrameLayout(this);
        adContainer.setId(R.id.ad_container);
        root.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
