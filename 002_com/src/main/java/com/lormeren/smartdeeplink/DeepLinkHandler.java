package com.lormeren.smartdeeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The DeepLinkHandler contains all of functions to capture the SmartApp deep linking data from an intent URL
 * correctly.
 */
public class DeepLinkHandler {
    private static final String TAG = "DeepLinkActivity";

    /**
     * If the application opens from a deep link, this method returns the name of the feature,
     * taken from the first segment of the link path.
     * @return The feature name or "" if the first field on link path is missing.
     */
    public static String getDeepLinkFeatureName(Activity activity) {
        Intent intent = activity.getIntent();
        Uri defaultIntentData =  intent.getData();
        String featureName = "";
        if (defaultIntentData != null) {
            List<String> urlFields = defaultIntentData.getPathSegments();
            if (urlFields.size() > 0) {
                featureName = urlFields.get(0);
                Log.d(TAG, "getDeepLinkFeatureName: DeepLink Feature: " + featureName);
            } else {
                Log.d(TAG, "getDeepLinkFeatureName: No such field on url");
            }
        } else {
            Log.w(TAG, "getDeepLinkFeatureName: There's no Deep Linking data");
        }
        return featureName;
    }

    /**
     * If the application opens from a deep link, this method returns the URL.
     * @return URL that opened the App, return empty string if there's no smart link information.
     */
    public static String getDeeplinkUrl(Activity activity) {
        String url = "";
        Uri defaultIntentData = activity.getIntent().getData();
        if (defaultIntentData != null) {
            // Reflects any query keys already removed by clearDeepLinkData, since that rewrites
            // this same intent data.
            url = defaultIntentData.toString();
        } else {
            Log.w(TAG, "getDeeplinkUrl: There's no Deep Linking data");
        }
        return url;
    }

    /**
     * You MUST call clearDeepLinkData after getting ALL values needed.
     * If the application opens from a deep link, all of the deep link's key/value pair will
     * be stored on the hash map.
     * @return HashMap contains all Deep Link params.
     */
    public static HashMap<String, String> getDeepLinkParams(Activity activity) {
        HashMap<String, String> deepLinkParams = new HashMap<>();
        Intent intent = activity.getIntent();
        Uri defaultIntentData =  intent.getData();
        if (defaultIntentData != null) {
            // For opaque URIs such as "mailto:x", getQueryParameterNames throws
            // UnsupportedOperationException.
            Set<String> queryParams = defaultIntentData.getQueryParameterNames();
            for (String key : queryParams) {
                // For repeated keys, only the first value is returned, so duplicates collapse to
                // one entry.
                String value = defaultIntentData.getQueryParameter(key);
                deepLinkParams.put(key, value);
                Log.d(TAG, String.format("getDeepLinkParams: [key: %s] [value: %s]", key, value));
            }
        } else {
            Log.w(TAG, "getDeepLinkParams: There's no Deep Linking data");
        }
        return deepLinkParams;
    }

    /**
     * Removes the received key names from the Deep Link data, keeping the other params.
     * @param clearKeys Name of keys to remove from Smart Link data.
     */
    public static void clearDeepLinkData(String[] clearKeys, Activity activity) {
        Intent intent = activity.getIntent();
        Uri defaultIntentData = intent.getData();
        if (defaultIntentData != null) {
            // Clear all query params, then add back the ones not being removed
            Uri.Builder builder = defaultIntentData.buildUpon().clearQuery();
            // clearKeys must not be null. Keys absent from the URI are ignored.
            List<String> keysToClear = Arrays.asList(clearKeys);
            for (String key : defaultIntentData.getQueryParameterNames()) {
                if (!keysToClear.contains(key)) {
                    // Each kept key is re-added with its first value only, so repeated keys lose
                    // their extra values.
                    builder.appendQueryParameter(key, defaultIntentData.getQueryParameter(key));
                }
            }
            // Replaces the activity's intent data in place, so later getters see the reduced
            // query.
            intent.setData(builder.build());
        }
    }
}
