/*
 * Checks the RevMob extension under Robolectric by calling its context's functions by name.
 * startRevmob must set the context's revmob field, and openLink must answer true and start the
 * AppOfDay activity. The second test first builds AppOfDay with no session started, where it
 * finishes at once and logs that RevMob is not started. It then starts RevMob, opens the link and
 * builds AppOfDay from the started intent, expecting the ad-link log lines before it finishes. Log
 * lines are read from ShadowLog under AppOfDay's class name as the tag.
 */
package com.lormeren.mobile.revmob.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREObject;
import com.lormeren.mobile.revmob.activity.AppOfDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    @Test
    public void startsRevmobAndOpensAppOfDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionContext context = (ExtensionContext) new Extension().createContext("");
        context.setActivity(activity);

        context.getFunctions().get("startRevmob").call(context, new FREObject[0]);
        assertNotNull(context.revmob);

        FREObject declared = context.getFunctions().get("openLink").call(context, new FREObject[0]);
        assertEquals(true, declared.getAsBool());
        // The started intent is read from the shadow activity's queue of started activities.
        assertEquals(AppOfDay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appOfDayOpensTheAdLinkThroughTheSessionAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionContext context = (ExtensionContext) new Extension().createContext("");
        context.setActivity(activity);

        AppOfDay notStarted = Robolectric.buildActivity(AppOfDay.class).setup().get();
        assertTrue(notStarted.isFinishing());
        assertTrue(appOfDayLog().contains("RevMob is not started"));
        assertFalse(appOfDayLog().contains("Opening RevMob ad link"));

        // Clears the log so the lines checked next come only from the second AppOfDay.
        ShadowLog.clear();
        context.getFunctions().get("startRevmob").call(context, new FREObject[0]);
        context.getFunctions().get("openLink").call(context, new FREObject[0]);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // AppOfDay is built from the exact intent openLink started, so whatever that intent
        // carries reaches it.
        AppOfDay appOfDay = Robolectric.buildActivity(AppOfDay.class, started).setup().get();

        assertTrue(appOfDay.isFinishing());
        assertTrue(appOfDayLog().containsAll(Arrays.asList("Opening RevMob ad link", "RevMob ad link received", "RevMob ad link displayed")));
        assertFalse(appOfDayLog().contains("RevMob is not started"));
    }

    /**
     * Collects the message of each log entry tagged with AppOfDay's full class name.
     */
    private static List<String> appOfDayLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppOfDay.class.getName())) {
            messages.add(item.msg);
        }
        return messages;
    }
}
