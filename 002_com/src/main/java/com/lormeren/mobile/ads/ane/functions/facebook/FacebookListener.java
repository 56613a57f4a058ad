package com.lormeren.mobile.ads.ane.functions.facebook;

/**
 * A FacebookListener can be used to get callbacks in login and logout
 * activities
 */
public interface FacebookListener {
    /**
     * Called after the user has successfully logged in
     */
    void onLoginSuccess(String userID, String accessToken);

    /**
     * Called if an error occurred during login
     */
    void onLoginFailed(String errorMessage);
}
