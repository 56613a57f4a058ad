/*
 * Full-screen activity that drives a Facebook login and reports its outcome to the extension
 * context. onCreate shows a progress dialog and calls FacebookManager.login; once a session exists
 * it asks requestMe for the user, then passes the user id and access token to onLoginSuccess, or
 * an error message to onLoginFailed, and finishes. onActivityResult forwards the SDK login result
 * to the manager so its registered callbacks fire.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class LoginFacebook extends Activity {
	public static final String TAG = LoginFacebook.class.getName();
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Id dentro do layout deve ser igual ao Id deste RelativeLayout
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout mainLayout = new RelativeLayout(this);
		// The view id is looked up by name in the package resources, so a resource id named
		// facebook_login must exist; otherwise getIdentifier gives 0.
		mainLayout.setId(this.getResources().getIdentifier("facebook_login", "id", this.getPackageName()));
		mainLayout.setLayoutParams(layoutParams);
		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);

		dialog = ProgressDialog.show(this, "", "");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		GLog.d(TAG, "Facebook Activity Initialized");
		// login calls onUserData at once with null when a session already exists, so requestMe
		// then runs directly without opening the SDK login.
		FacebookManager.instance().login(LoginFacebook.this, new FacebookManager.FBMLoginCallback() {
			@Override
			public void onUserData(Object obj) {
				FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
					@Override
					public void onUserInfoData(Object obj) {
						try {
							GLog.d(TAG, "Facebook Activity onUserInfoData");
							FacebookUser fbUser = (FacebookUser) obj;
							ExtensionContext.ctx.onLoginSuccess(fbUser.getId(), FacebookManager.instance().getAccessToken());

							dialog.dismiss();
							finish();
						} catch (Exception e) {
							GLog.d(TAG, "Facebook Activity Exception");
							ExtensionContext.ctx.onLoginFailed(e.getMessage());

							// The guard keeps dismiss and finish from running again once the
							// activity is already finishing.
							if(!LoginFacebook.this.isFinishing() && dialog != null){
								dialog.dismiss();
								finish();
							}

							e.printStackTrace();
						}
					}

					@Override
					public void onError(String msg) {
						GLog.d(TAG, "Facebook Activity onError");
						ExtensionContext.ctx.onLoginFailed(msg);

						if(!LoginFacebook.this.isFinishing() && dialog != null){
							dialog.dismiss();
							finish();
						}
					}
				});
			}

			@Override
			public void onError(String msg) {
				GLog.d(TAG, "Facebook Activity onError 2");
				ExtensionContext.ctx.onLoginFailed(msg);

				if(!LoginFacebook.this.isFinishing() && dialog != null){
					dialog.dismiss();
					finish();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GLog.d(TAG, "Facebook Activity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		// The login result reaches the manager's callback manager only through this call, which in
		// turn triggers the login callbacks above.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
	}
}
