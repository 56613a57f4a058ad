/*
 * Read-only view over a Graph user JSON object; id and email fall back to an empty string when the
 * key is missing, so callers get an empty string rather than an exception from a missing key.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser {
    protected JSONObject user;

    public FacebookUser (JSONObject user) {
        this.user = user;
    }

    public String getId () {
        String id = "";

        try {
            id = user.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return id;
    }

    public String getEmail () {
        String email = "";

        try {
            email = user.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return email;
    }
}
