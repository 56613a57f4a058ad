package com.lormeren.mobile.ads.ane.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lormeren.mobile.ads.GLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for Facebook integration
 */
public class FacebookManager extends AccessTokenTracker {
    /**
     * Callback for user profile information requests
     */
    public interface FBMRequestUserInfoCallback {
        /**
         * Error callback
         */
        void onError(String error);

        /**
         * Callback method for requestMe requests
         */
        void onUserInfoData(Object userInfo);
    }

    /**
     * Callback for login requests
     */
    public interface FBMLoginCallback {
        /**
         * Error callback
         */
        void onError(String error);

        /**
         * Callback method for login requests
         */
        void onUserData(Object loginResult);
    }

    /**
     * Callback for friend requests
     */
    public interface FBMRequestFriendsCallback {
        /**
         * Error callback
         */
        void onError(String error);

        /**
         * Callback method for get friends list requests
         */
        void onFriendsData(Object friendsData);
    }

    /**
     * Callback for game invitation requests
     */
    public interface FBMGameRequestCallback {
        /**
         * Error callback
         */
        void onError(String error);

        /**
         * Callback method for game invitation requests
         */
        void onRequestData(Object requestResult);
    }

    /**
     * Callback for share requests
     */
    public interface FBMPostToWallCallback {
        /**
         * Callback method called when the post was made
         */
        void onPostSuccess();

        /**
         * Callback method for post failure, msg contains error description
         *
         * @param msg Error message
         */
        void onError(String msg);
    }

    public static final String TAG = FacebookManager.class.getName();

    private static FacebookManager instance;


    private FacebookUser user;
    private List<FacebookFriend> friendsWithApp;
    private List<FacebookFriend> invitableFriends;
    /**
     * Each callback field holds only the latest caller. A new request replaces it, so a response
     * still in flight goes to the newer receiver.
     */
    private FBMLoginCallback loginCallback;
    private FBMRequestUserInfoCallback userInfoCallback;
    private FBMPostToWallCallback postToWallCallback;
    private FBMRequestFriendsCallback requestFriendsWithAppCallback;
    private FBMRequestFriendsCallback requestInvitableFriendsCallback;
    private FBMGameRequestCallback gameRequestCallback;

    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Only the first call initialises the SDK and builds the instance; later calls ignore ctx. The
     * SDK is initialised before the constructor because the constructor already uses LoginManager
     * and token tracking.
     */
    public static void createInstance(Context ctx) {
        if (instance == null) {
            // Inicia o SDK do Facebook
            FacebookSdk.sdkInitialize(ctx);
            instance = new FacebookManager(ctx);
        }
    }

    /**
     * Null until createInstance has run.
     */
    public static FacebookManager instance() {
        return instance;
    }

    private FacebookManager(Context ctx) {
        registerCallbacks();

        // Informa sobre alteracoes de estado do login
        startTracking();
    }

    /**
     * Integration for Facebook's LoginManager SDK
     */
    private void registerCallbacks() {
        // The login callback field is read when the result arrives, not when login was started. If
        // it is null, the result is dropped.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                if (loginCallback != null) {
                    loginCallback.onUserData(loginResult);
                }
            }

            public void onCancel() {
                if (loginCallback != null) {
                    loginCallback.onError("User cancelled...");
                }
            }

            public void onError(FacebookException e) {
                if (loginCallback != null) {
                    loginCallback.onError("Facebook exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Destroys the manager instance
     */
    public void destroy() {
        // Nao precisa mais enviar atualizacao do estado da sessao
        stopTracking();
        if (instance == this) instance = null;
    }

    /**
     * Indicates whether the current session is a valid Facebook session or not
     */
    public boolean isValidSession() {
        // Checks only that a token exists, not whether it has expired.
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * Returns the session's access token
     */
    public String getAccessToken() {
        // Requires a current token; with none, this throws a NullPointerException. Check
        // isValidSession first.
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Returns the current user
     */
    public FacebookUser getUser() {
        return user;
    }

    /**
     * Submits a Facebook session request
     *
     * @param act      The activity which called the login method
     * @param callback Callback object to receive user data or error message
     */
    public void login(Activity act, FBMLoginCallback callback) {
        GLog.d(TAG, "Facebook Manager login");
        loginCallback = callback;
        // With a token already present, the callback fires synchronously with null instead of a
        // LoginResult. Receivers must not rely on the argument.
        if (!isValidSession()) {
            // Facebook SDK ja se encarrega de abrir browser, logar, dar permissoes...
            List<String> permissions = Arrays.asList("email", "public_profile", "user_friends");
            LoginManager.getInstance().logInWithReadPermissions(act, permissions);
        } else {
            loginCallback.onUserData(null);
        }
    }

    /**
     * Logs the user out
     */
    public void logout() {
        GLog.d(TAG, "Facebook Manager logout");
        // Zera as variaveis salvas
        user = null;
        friendsWithApp = null;
        invitableFriends = null;

        LoginManager.getInstance().logOut();
    }

    /**
     * Request the Facebook API's /me attribute
     *
     * @param callback Callback object to receive /me object or
     *                 error message
     */
    public void requestMe(final FBMRequestUserInfoCallback callback) {
        GLog.d(TAG, "Facebook Manager requestMe");
        userInfoCallback = callback;
        // A cached user is returned synchronously, so the graph request runs only once per
        // session.
        if (user == null) {
            Bundle params = new Bundle();
            // Pede id, nome e email do usuario
            params.putString("fields", "id, name, email");
            GraphRequest graphRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                if (userInfoCallback != null) {
                                    GLog.d(TAG, "Facebook Manager requestMe OK");
                                    // The user is cached only when a callback is present at
                                    // completion time.
                                    user = new FacebookUser(response.getJSONObject());
                                    userInfoCallback.onUserInfoData(user);
                                }
                            } else {
                                if (userInfoCallback != null) {
                                    userInfoCallback.onError("Could not get response from graph request: " + response.getError().toString());
                                }
                            }

                        }
                    }
            );
            graphRequest.executeAsync();
        } else {
            userInfoCallback.onUserInfoData(user);
        }
    }

    /**
     * Open a game invitation dialog
     *
     * @param msg      Invitation message to be sent
     * @param callback Callback object to receive the request result or
     *                 error message
     */
    public void openRequestDialog(Activity act, String msg, final FBMGameRequestCallback callback) {
        gameRequestCallback = callback;
        GameRequestDialog gameRequestDialog = new GameRequestDialog(act);
        // Each call registers a new dialog on the shared CallbackManager. The outcome is reported
        // through gameRequestCallback.
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        if (gameRequestCallback != null) {
                            gameRequestCallback.onRequestData(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (gameRequestCallback != null) {
                            gameRequestCallback.onError("User cancelled...");
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (gameRequestCallback != null) {
                            gameRequestCallback.onError("Facebook exception: " + e.toString());
                        }
                    }
                }
        );
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(msg)
                .build();

        gameRequestDialog.show(content);

    }

    /**
     * Make a post in the current user's wall through a share dialog
     *
     * @param act         The activity which called the login method
     * @param name        Post's name
     * @param caption     Post's caption
     * @param description Post message
     * @param link        Link to be posted
     * @param pictureLink link to an image that will be thumbnail in facebook post
     * @param callback    Callback object to receive a confirmation
     *                    that the post has been made or if there
     *                    was an error
     */
    public void postToWall(Activity act, String name, String caption, String description, String link, String pictureLink, final FBMPostToWallCallback callback) {
        postToWallCallback = callback;
        ShareDialog shareDialog = new ShareDialog(act);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (postToWallCallback != null) {
                            postToWallCallback.onPostSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (postToWallCallback != null) {
                            postToWallCallback.onError("User cancelled...");
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (postToWallCallback != null) {
                            postToWallCallback.onError("Facebook exception: " + e.toString());
                        }
                    }
                }
        );

        // link and pictureLink must be non-null, because Uri.parse throws on null.
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentTitle(name)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(pictureLink))
                .build();

        shareDialog.show(shareContent);
    }

    /**
     * Requests the limit parameter number of friends who have installed the app
     *
     * @param limit    Limit parameter of number of friends the request should return
     * @param callback Callback object to receive friends list or
     *                 error message
     */
    public void requestFriendsWithAppInstalled(final int limit, final FBMRequestFriendsCallback callback) {
        requestFriendsWithAppCallback = callback;

        Bundle params = new Bundle();
        // The limit caps the page size. Only the first page, the "data" array, is read; paging is
        // not followed.
        params.putInt("limit", limit);
        // Pede que retorne se tem o app instalado ou nao
        params.putString("fields", "installed, id, name, email");
        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {

                    public void onCompleted(GraphResponse response) {

                        if (response.getError() == null) {
                            if (requestFriendsWithAppCallback != null) {
                                try {
                                    JSONObject j = response.getJSONObject();
                                    JSONArray ja = j.getJSONArray("data");
                                    // Malformed entries are dropped by fromJSONArray, so fewer
                                    // than limit friends can be returned. The list replaces any
                                    // earlier cached one.
                                    friendsWithApp = FacebookFriend.fromJSONArray(ja);

                                    requestFriendsWithAppCallback.onFriendsData(friendsWithApp);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    requestFriendsWithAppCallback.onError("Error, failed to get error parameters...");

                                }
                            }
                        } else {
                            if (requestFriendsWithAppCallback != null) {
                                requestFriendsWithAppCallback.onError("Could not get response from graph request: " + response.getError().toString());
                            }
                        }
                    }
                }
        );
        graphRequest.executeAsync();

    }

    /**
     * Requests the limit parameter number of friends who are accessible through Facebook's "/me/invitable_friends"
     *
     * @param limit    Limit parameter of number of friends the request should return
     * @param callback Callback object to receive friends list or
     *                 error message
     */
    public void requestInvitableFriends(final int limit, final FBMRequestFriendsCallback callback) {
        requestInvitableFriendsCallback = callback;

        Bundle params = new Bundle();
        params.putInt("limit", limit);
        // No "installed" field is requested, so isInstalled is false for every friend in this
        // list.
        params.putString("fields", "id, name, email");
        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {

                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            if (requestInvitableFriendsCallback != null) {
                                try {
                                    JSONObject j = response.getJSONObject();
                                    JSONArray ja = j.getJSONArray("data");
                                    invitableFriends = FacebookFriend.fromJSONArray(ja);

                                    requestInvitableFriendsCallback.onFriendsData(invitableFriends);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    requestInvitableFriendsCallback.onError("Error, failed to get error parameters...");
                                }
                            }
                        } else {
                            if (requestInvitableFriendsCallback != null) {
                                requestInvitableFriendsCallback.onError("Could not get response from graph request: " + response.getError().toString());
                            }
                        }
                    }
                }
        );
        graphRequest.executeAsync();

    }

    /**
     * Must be called by the activity that started the login or a dialog, or no registered callback
     * ever fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLog.d(TAG, "Facebook Manager onActivityResult");
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        AccessToken.setCurrentAccessToken(currentAccessToken);
    }
}
