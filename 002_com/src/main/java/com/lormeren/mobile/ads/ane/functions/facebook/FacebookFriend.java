/*
 * Wraps each entry of a Graph friends array as a FacebookFriend that can also report whether that
 * friend has the app installed.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend extends FacebookUser {

	public static List<FacebookFriend> fromJSONArray(JSONArray array) {
		List<FacebookFriend> friends = new ArrayList<FacebookFriend>();

		for (int i = 0; i < array.length(); i++) {
			try {
				friends.add(new FacebookFriend(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return friends;
	}

	public FacebookFriend(JSONObject obj) {
		super(obj);
	}

	public boolean isInstalled() {
		// Defaults to false when the installed key is missing or not a boolean.
		boolean ret = false;
		try {
			ret = user.getBoolean("installed");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
