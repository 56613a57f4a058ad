/*
 * Tests the static helpers of DeviceUtils and ClipboardUtils against a resumed Robolectric
 * Activity: sharing text directly to a named app or through the system chooser, tracking battery
 * temperature from broadcasts, and writing and reading the clipboard.
 */
package com.lormeren.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sharesToTheNamedAppOrThroughTheChooser() {
        DeviceUtils.shareTextToApp(activity, "com.example.chat", "join me");
        Intent direct = shadowOf(activity).getNextStartedActivity();
        // An empty package name makes shareTextToApp fall back to a chooser that wraps the send
        // intent, with the text still on the inner intent.
        DeviceUtils.shareTextToApp(activity, "", "join me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();

        assertEquals("com.example.chat", direct.getPackage());
        assertEquals("join me", direct.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void batteryTemperatureFollowsTheBroadcast() {
        DeviceUtils.startBatteryTemperatureListener(activity);
        // BatteryManager reports temperature in tenths of a degree Celsius, so 315 is expected to
        // read back as 31.5.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        // Idling the main looper delivers the broadcast to the receiver registered above before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // This broadcast has no temperature extra, yet the expected value stays 31.5, so a missing
        // extra must not overwrite the last reading.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(31.5f, DeviceUtils.getBatteryTemperature(), 0f);
    }

    @Test
    public void clipboardKeepsTheCopiedText() {
        ClipboardUtils.setClipboard(activity, "room 42");

        assertEquals("room 42", ClipboardUtils.getClipboard(activity));
    }

    @Test
    public void clipboardWithoutTextReadsAsEmpty() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding only an intent has no text, and getClipboard is expected to return an
        // empty string instead of failing.
        clipboard.setPrimaryClip(ClipData.newIntent("Shop", new Intent(Intent.ACTION_VIEW)));

        assertEquals("", ClipboardUtils.getClipboard(activity));
    }
}
