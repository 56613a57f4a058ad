/*
 * Reads a deep link from an activity's intent through DeepLinkHandler, then clears one query key
 * and checks that both the parameter map and the stored URL lose it.
 */
package com.lormeren.smartdeeplink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    @Test
    public void keepsTheLinkUntilItsKeysAreCleared() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("domino://open/tournament/42?code=abc&ref=friend"));
        // The activity is built with the intent but not set up; the handler works from the
        // activity's intent alone.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();

        // The feature name is the path segment after the host "open", not the trailing 42.
        assertEquals("tournament", DeepLinkHandler.getDeepLinkFeatureName(activity));
        Map<String, String> params = new HashMap<>();
        params.put("code", "abc");
        params.put("ref", "friend");
        assertEquals(params, DeepLinkHandler.getDeepLinkParams(activity));

        // Clearing "code" leaves "ref" in both the parameter map and the URL returned below.
        DeepLinkHandler.clearDeepLinkData(new String[]{"code"}, activity);

        params.remove("code");
        assertEquals(params, DeepLinkHandler.getDeepLinkParams(activity));
        assertEquals("domino://open/tournament/42?ref=friend", DeepLinkHandler.getDeeplinkUrl(activity));
    }
}
