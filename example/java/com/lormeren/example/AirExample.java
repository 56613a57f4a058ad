/*
 * Keeps activity, context and lastSender in fields because settle reads them after every step. The
 * run method builds the activity and loads the extension by reflection. It then sends each parsed
 * call through the function map and calls settle after setup, after each call and after disposal,
 * so work posted to the main looper runs and is printed before the next step. openActivity is
 * package-visible so the Unity example can open started activities the same way.
 */
package com.lormeren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.smartads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays Adobe AIR for a native extension, under Robolectric with GamesApplication as the app: it
 * creates the extension class named by -Dair.extension, initializes it, creates its context in an
 * activity that holds the ad container, calls the functions listed in -Dair.calls
 * ("name(arg,...);name()..."; true/false are Booleans, whole numbers ints, anything else, or text
 * in quotes, Strings) and prints what each returns and every status event the context dispatches.
 * An activity that a function starts is opened, as Android would. It ends with dispose().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class AirExample {

    /**
     * Used when -Dair.calls is absent. The URLs are quoted but contain no comma, since parseArgs
     * splits at every comma before it looks at quotes.
     */
    private static final String DEFAULT_CALLS = "logPrint(true,AirExample,hello);sendView(Menu);disableBanner();enableBanner();"
            + "showMediumRect(0);registerEventAndTryToShow();registerEventAndTryToShow();registerEventAndTryToShow();"
            + "showEndMatchMulti();purchaseRemoveAds();initFacebook();facebookLogin();"
            + "postToWall(Title,Caption,Description,'https://example.com','https://example.com/p.png');facebookLogout();pause()";

    private Activity activity;
    private FREContext context;
    /**
     * Remembers the intent-sender request already printed, because Robolectric keeps returning the
     * last one until a newer one replaces it.
     */
    private ShadowActivity.IntentSenderRequest lastSender;

    @Test
    public void run() throws Exception {
        String extensionName = System.getProperty("air.extension", "com.lormeren.mobile.ads.ane.SmartAdsExtension");
        String calls = System.getProperty("air.calls", DEFAULT_CALLS);

        // setup drives the activity through create, start and resume, so the extension receives a
        // running activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout adContainer = new RelativeLayout(activity);
        adContainer.setId(R.id.ad_container);
        activity.setContentView(adContainer);

        // Needs a public no-argument constructor; a missing class or a failed construction ends
        // the test with that exception.
        FREExtension extension = (FREExtension) Class.forName(extensionName).newInstance();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        // The TreeMap copy sorts the names for the printout and also serves the lookups below.
        Map<String, FREFunction> functions = new TreeMap<String, FREFunction>(context.getFunctions());
        System.out.println("AIR: " + extensionName + " functions " + functions.keySet());
        settle();

        for (String call : calls.split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            // The name is the text before the first '('; the arguments lie between that '(' and
            // the last ')', so a call written with '(' also needs its ')'. For example,
            // "showMediumRect(0)" gives the name showMediumRect and one Integer 0.
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open).trim();
            FREObject[] args = parseArgs(open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')')));
            FREFunction function = functions.get(name);
            // An unknown name is printed and skipped, and the remaining calls still run.
            if (function == null) {
                System.out.println("AIR: " + name + " is not a function of this context");
                continue;
            }
            FREObject result = function.call(context, args);
            System.out.println("AIR: " + call + " -> " + result);
            settle();
        }

        // The context is disposed before the extension, and a last settle prints whatever the
        // disposal posts.
        context.dispose();
        extension.dispose();
        System.out.println("AIR: disposed");
        settle();
    }

    private static FREObject[] parseArgs(String text) {
        List<FREObject> args = new ArrayList<FREObject>();
        // A blank list, as in "pause()", gives zero arguments rather than a single empty String.
        if (text.trim().isEmpty()) {
            return new FREObject[0];
        }
        for (String arg : text.split(",")) {
            arg = arg.trim();
            if (arg.equals("true") || arg.equals("false")) {
                args.add(FREObject.newObject(Boolean.parseBoolean(arg)));
            } else if (arg.matches("-?\\d+")) {
                args.add(FREObject.newObject(Integer.parseInt(arg)));
            } else if (arg.length() >= 2 && (arg.startsWith("'") || arg.startsWith("\"")) && arg.endsWith(arg.substring(0, 1))) {
                args.add(FREObject.newObject(arg.substring(1, arg.length() - 1)));
            } else {
                args.add(FREObject.newObject(arg));
            }
        }
        return args.toArray(new FREObject[0]);
    }

    /**
     * Runs the main thread until nothing new has happened for a second (at most 15 s), printing the
     * status events and opening the activities started meanwhile.
     */
    private void settle() throws InterruptedException {
        // Two limits apply: a hard stop 15 s after the start, and a quiet period that restarts
        // whenever an event, a started activity or a new sender request appears.
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            // Runs every task already due on the main looper before the outputs are checked.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (String[] event : context.takeStatusEvents()) {
                System.out.println("AIR: status event " + event[0] + " " + event[1]);
                busy = true;
            }
            // Robolectric removes the started activity from its queue, so each one opens only
            // once. When several are started, one is opened per pass.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                openActivity("AIR", started.intent);
                busy = true;
            }
            ShadowActivity.IntentSenderRequest sender = shadowOf(activity).getLastIntentSenderRequest();
            // Compared by identity, so a request is printed only once even though it is returned
            // again on later passes.
            if (sender != null && sender != lastSender) {
                lastSender = sender;
                System.out.println("AIR: activity asked for the result of an intent sender, request code " + sender.requestCode);
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            // The short sleep gives background threads time to post work before the looper is
            // idled again.
            Thread.sleep(20);
        }
    }

    /** Prints and opens the activity that the intent names, as Android would (the Unity example opens its own the same way). */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> openActivity(String host, Intent intent) {
        // An intent with no component cannot be resolved here; it is printed and null is returned,
        // so callers must allow for null.
        if (intent.getComponent() == null) {
            System.out.println(host + ": activity asked for " + intent + ", which nothing here answers");
            return null;
        }
        System.out.println(host + ": activity started " + intent.getComponent().getClassName());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Returns the controller instead of the activity so a caller, such as the Unity
            // example, can drive its lifecycle later.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            System.out.println(host + ": no such activity " + e.getMessage());
            return null;
        }
    }
}
