/*
 * Runs a full-screen, black, transparent-to-the-user activity that posts a story to the user's
 * Facebook wall and then closes itself. onCreate reads the five post fields from the launching
 * intent. If FacebookManager already has a valid session it posts at once; otherwise it logs in
 * first and posts from the login callback. Every success, error and activity-result path dismisses
 * the progress dialog and calls finish(), so the activity never outlives one post attempt.
 * onActivityResult forwards results to FacebookManager so its login flow can complete.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class PostToWallFacebook extends Activity {

    public static final String TAG = PostToWallFacebook.class.getName();

    /**
     * Progress dialog shown for the whole life of the activity. Each callback and onActivityResult
     * dismisses it before finishing, so it must be created before any FacebookManager call is
     * made.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rlContainer = new RelativeLayout(this);
        // getIdentifier looks the id up by name in this app's resources and returns 0 when no such
        // id exists, leaving the container without a usable id.
        rlContainer.setId(getResources().getIdentifier("facebook_login", "id", getPackageName()));
        rlContainer.setLayoutParams(relativeParams);
        rlContainer.setBackgroundColor(Color.BLACK);
        setContentView(rlContainer);

        // A spinner with empty title and message that covers the black screen while login or
        // posting runs.
        dialog = ProgressDialog.show(this, "", "");
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream( AudioManager.STREAM_MUSIC );

        GLog.d(TAG, "Facebook PostTo wall Activity Initialized");

        Intent i = getIntent();
        // Any extra that the launching intent lacks comes back null and is passed on to postToWall
        // as is.
        final String name = i.getStringExtra("name");
        final String description = i.getStringExtra("description");
        final String caption = i.getStringExtra("caption");
        final String link = i.getStringExtra("link");
        final String pictureLink = i.getStringExtra("pictureLink");

        // With a valid session the post goes out straight away against this activity. The return
        // that follows keeps the login path below from also running.
        if (FacebookManager.instance().isValidSession()) {
            FacebookManager.instance().postToWall(this, name, caption, description, link, pictureLink, new FacebookManager.FBMPostToWallCallback() {
                @Override
                public void onPostSuccess() {
                    GLog.d(TAG, "PostToWall Facebook - posted");
                    dialog.dismiss();
                    finish();
                }
                @Override
                public void onError(final String error) {
                    GLog.d(TAG, "PostToWall Facebook - error");
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }

        FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
            @Override
            public void onUserData(Object user) {

                // After login, the post is made against the activity of the shared static
                // ExtensionContext.ctx rather than this one, so that context must already exist.
                FacebookManager.instance().postToWall(ExtensionContext.ctx.getActivity(), name, caption, description, link, pictureLink, new FacebookManager.FBMPostToWallCallback() {
                    @Override
                    public void onPostSuccess() {
                        GLog.d(TAG, "PostToWall Facebook - posted");
                        dialog.dismiss();
                        finish();
                    }
                    @Override
                    public void onError(final String error) {
                        GLog.d(TAG, "PostToWall Facebook - error");
                        dialog.dismiss();
                        finish();
                    }
                });

            }

            @Override
            public void onError(final String error) {
                GLog.d(TAG, "PostToWall Facebook - Login error");
                dialog.dismiss();
                finish();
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

    /**
     * Forwards results from screens that FacebookManager started, such as login, so it can finish
     * handling them. It then closes the dialog and this activity whatever the request code or
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLog.d(TAG, "Facebook Activity onActivityResult PostToWall");
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
        dialog.dismiss();
        finish();
    }

}
