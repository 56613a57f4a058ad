/*
 * Runs the privacy flow end to end. PrivacyFlowController loads the regulation configuration from
 * the server, picks permissions and may open InitialConsentActivity. Consent replies sent through
 * the pages' JavaScript bridge then update PrivacyManager, the cache and the server. setUp creates
 * the engine against a fresh server, registers it for lifecycle callbacks, builds one resumed
 * activity and subscribes a recorder to four privacy events. Tests start the flow with an empty
 * plug-in list and wait on those events or on started activities. tearDown removes the recorder
 * and the controller's own observers from the shared dispatcher so they do not carry into later
 * tests.
 */
package com.lormeren.appengine.privacymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.R;
import com.lormeren.appengine.StandInEnvironmentApplication;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.http.LoadStatus;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.privacymanager.activity.InitialConsentActivity;
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterActivity;
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterGdprActivity;
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;
import com.lormeren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInEnvironmentApplication.class)
public class PrivacyFlowTest {

    /**
     * The event types the recorder subscribes to in setUp and unsubscribes from in tearDown.
     */
    private static final List<String> EVENTS = Arrays.asList("PrivacyEvent_ConsentChanged",
            "PrivacyEvent_InitialConsentFailedToPresent", "PrivacyEvent_PrivacyCenterAvailable",
            "PrivacyEvent_PrivacyCenterUnavailable");

    private final StandInServer server = new StandInServer();
    private final List<String> events = new ArrayList<>();
    /**
     * Keeps only the type of each event, in arrival order; tests check membership or clear the
     * list between steps.
     */
    private final IEventObserver recorder = event -> events.add(event.getType());
    private Application app;
    private PrivacyFlowController controller;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        StandInEnvironmentApplication.pointAt(server);
        app = RuntimeEnvironment.getApplication();
        AppEngine.create(app);
        app.registerActivityLifecycleCallbacks(AppEngine.instance());
        // Gives the engine, through the callbacks registered just above, a resumed current
        // activity before any flow starts.
        Robolectric.buildActivity(Activity.class).setup();
        controller = AppEngine.instance().getPrivacyFlowController();
        for (String type : EVENTS) {
            EventDispatcher.getInstance().addObserver(type, recorder);
        }
    }

    @After
    public void tearDown() {
        for (String type : EVENTS) {
            EventDispatcher.getInstance().removeObserver(type, recorder);
        }
        // The controller observes these two events itself; removing it stops one test's controller
        // from reacting to events posted in the next test.
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_InitialConsentReplied", controller);
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_InitialConsentFailedToPresent", controller);
        app.unregisterActivityLifecycleCallbacks(AppEngine.instance());
        server.stop();
    }

    /**
     * Builds the regulation configuration the server returns. configId, consentRequired and
     * regulationType vary per test, and the package page points back at this server. The page load
     * timeout is 5000 ms, and three permission sets cover the default, waiting-for-consent and
     * failed-consent cases, with overrideConsent on.
     */
    private String config(int configId, boolean consentRequired, String regulationType) {
        return "{\"configId\":" + configId + ",\"packageConfig\":{\"id\":3,\"revision\":1,\"url\":\"" + server.getUrl()
                + "/consent-page?advertisingId=a1\"},\"consentRequired\":" + consentRequired + ",\"regulationType\":\""
                + regulationType + "\",\"privacyCenterEnabled\":true,\"packageLoadingTimeout\":5000,"
                + "\"defaultPermissions\":{\"analytics\":\"SAFE\",\"push\":\"ON\",\"crash\":\"ON\",\"monetization\":\"ON\"},"
                + "\"waitingConsentPermissions\":{\"analytics\":\"OFF\",\"push\":\"OFF\",\"crash\":\"OFF\",\"monetization\":\"OFF\"},"
                + "\"failedConsentPermissions\":{\"analytics\":\"SAFE\",\"push\":\"OFF\",\"crash\":\"OFF\",\"monetization\":\"OFF\"},"
                + "\"overrideConsent\":true}";
    }

    /**
     * An empty plug-in list is enough for setupWithPlugins to run the engine setup, which the
     * tests rely on to start the privacy flow.
     */
    private void startFlow() throws Exception {
        RegisteredPlugins plugins = new RegisteredPlugins();
        plugins.setRegisteredPlugins(new ArrayList<>());
        AppEngine.instance().setupWithPlugins(plugins);
    }

    private static Permission permission(ProviderType type, String provider) {
        // Reads the permission PrivacyManager currently gives one named provider of one provider
        // type.
        return PrivacyManager.INSTANCE.getPermission(type, provider);
    }

    @Test
    public void consentRequiredShowsTheInitialConsentAndCachesAndSendsTheReply() throws Exception {
        // configId 7 requires consent under GDPR, so the flow is expected to open the initial
        // consent screen.
        server.serve("/regulation/2/", config(7, true, "GDPR"));
        startFlow();
        // Waits until an activity start has been recorded, then takes that intent off the queue.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InitialConsentActivity.class.getName(), intent.getComponent().getClassName());
        // While the consent screen is open, the waiting-consent set applies, so analytics is OFF.
        assertEquals(Permission.OFF, permission(ProviderType.ANALYTICS, "Adjust"));

        InitialConsentActivity activity = Robolectric.buildActivity(InitialConsentActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.PrivacyWebView);
        // The loaded URL is the configured page URL with platform=ANDROID appended after its
        // existing query parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/consent-page?advertisingId=a1&platform=ANDROID"));
        ((InitialConsentActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).sendRegulationConsent(
                "{\"permissions\":[{\"providerType\":\"analytics\",\"permission\":\"OFF\",\"providers\":{\"Adjust\":\"ON\"},\"iab\":{}},"
                        + "{\"providerType\":\"monetization\",\"permission\":\"ON\",\"iab\":{\"consentString\":\"CS\"}}],"
                        + "\"consentLevel\":2,\"consentScreen\":\"initial\"}");

        // The reply passed to the bridge above sets consent level 2 in the cache and posts
        // ConsentChanged before sendRegulationConsent returns.
        assertEquals(Integer.valueOf(2), PrivacyCacheManager.INSTANCE.getConsent().getConsentLevel());
        assertTrue(events.contains("PrivacyEvent_ConsentChanged"));
        // A provider listed in the reply takes its own value, ON, over its type's OFF.
        assertEquals(Permission.ON, permission(ProviderType.ANALYTICS, "Adjust"));
        // overrideConsent: the providers turned off run in safe mode.
        assertEquals(Permission.SAFE, permission(ProviderType.ANALYTICS, "Firebase"));
        // Monetization was sent ON, so a monetization provider that the reply does not list gets
        // ON.
        assertEquals(Permission.ON, permission(ProviderType.MONETIZATION, "AppLovin"));
        assertTrue(PrivacyManager.INSTANCE.isGdpr());
        // Waiting for the pending consent to clear makes sure the send has ended before the
        // server's posted requests are read.
        Wait.until(() -> PrivacyCacheManager.INSTANCE.getPendingConsent() == null);
        String[] posted = server.getPosted().get(0);
        // Each posted entry holds the request URL first and the body second; the consent goes to
        // /regulation/v4/ followed by the app identifier and /consent.
        assertTrue(posted[0].endsWith("/regulation/v4/" + ApplicationInfo.getInstance().getAppIdentifier() + "/consent"));
        assertTrue(posted[1].contains("\"consentLevel\":2"));

        // The next start applies the cached consent without asking again.
        events.clear();
        // The server still serves configId 7 with consentRequired true; the assertNull below shows
        // that the cached reply alone keeps the screen from opening.
        controller.start();
        Wait.until(() -> events.contains("PrivacyEvent_ConsentChanged"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Permission.ON, permission(ProviderType.ANALYTICS, "Adjust"));
    }

    @Test
    public void initialConsentTimeoutAppliesTheFailurePermissions() throws Exception {
        server.serve("/regulation/2/", config(8, true, "GDPR"));
        startFlow();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        InitialConsentActivity activity = Robolectric.buildActivity(InitialConsentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Moves the main looper's clock 5000 ms forward, the packageLoadingTimeout, without the
        // page ever reporting that it loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        // On timeout the screen closes itself and posts both events, and the failed-consent set
        // applies: analytics SAFE and push OFF.
        assertTrue(activity.isFinishing());
        assertTrue(events.containsAll(Arrays.asList("PrivacyEvent_InitialConsentFailedToPresent", "PrivacyEvent_ConsentChanged")));
        assertEquals(Permission.SAFE, permission(ProviderType.ANALYTICS, "Adjust"));
        assertEquals(Permission.OFF, permission(ProviderType.PUSH, "x"));
        // The controller's metrics for the initial consent load record TIMEOUT as the outcome.
        assertEquals(LoadStatus.TIMEOUT, controller.getInitialConsentMetrics().getStatus());
    }

    @Test
    public void theInitialConsentStaysOpenThroughAPauseAndAFailedImage() throws Exception {
        server.serve("/regulation/2/", config(12, true, "GDPR"));
        startFlow();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<InitialConsentActivity> consent = Robolectric.buildActivity(InitialConsentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Paused and resumed before the page reports it loaded; the 5 s timeout starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // 3000 ms before and 3000 ms after the resume add up to 6000 ms, past the 5000 ms timeout,
        // while each stretch alone stays under it.
        consent.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        WebView webView = consent.get().findViewById(R.id.PrivacyWebView);
        // Reports a load error for a sub-resource (isForMainFrame false); the assertions show that
        // it neither closes the screen nor posts the failure event.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(server.getUrl() + "/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);

        assertFalse(consent.get().isFinishing());
        assertFalse(events.contains("PrivacyEvent_InitialConsentFailedToPresent"));
    }

    @Test
    public void consentNotRequiredShowsNoScreenAndAServerErrorKeepsTheCachedConfiguration() throws Exception {
        // consentRequired false under CCPA: no screen opens and the default set applies, so
        // analytics is SAFE.
        server.serve("/regulation/2/", config(9, false, "CCPA"));
        startFlow();
        Wait.until(() -> events.contains("PrivacyEvent_ConsentChanged"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Permission.SAFE, permission(ProviderType.ANALYTICS, "Adjust"));

        // A second server with no paths served, so the next regulation request fails.
        StandInServer failing = new StandInServer().start(0);
        // Repoints the environment so the controller's next load goes to the failing server.
        StandInEnvironmentApplication.pointAt(failing);
        // Clears the in-memory configuration, so the configId checked below can only come from the
        // cache.
        PrivacyManager.INSTANCE.setCurrentConfig(null);
        events.clear();
        controller.start();
        Wait.until(() -> events.contains("PrivacyEvent_ConsentChanged"));
        failing.stop();
        // 9 is the configuration cached by the first load, kept when the server fails.
        assertEquals(9, PrivacyManager.INSTANCE.getCurrentConfig().getConfigId());
    }

    @Test
    public void aServerErrorWithNoCacheFallsBackToTheBundledConfiguration() throws Exception {
        // Nothing is served and nothing is cached, so the flow falls back to the bundled
        // configuration, whose configId is 0.
        startFlow();
        Wait.until(() -> events.contains("PrivacyEvent_ConsentChanged"));
        assertEquals(0, PrivacyManager.INSTANCE.getCurrentConfig().getConfigId());
        assertEquals(Permission.ON, permission(ProviderType.MONETIZATION, "AppLovin"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The next line checks the reply without waiting, so the availability answer is posted
        // during postEvent.
        EventDispatcher.getInstance().postEvent("PrivacyEvent_CheckPrivacyCenterAvailability", this);
        assertTrue(events.contains("PrivacyEvent_PrivacyCenterUnavailable"));
    }

    @Test
    public void thePrivacyCenterOpensSendsConsentAndDataRequests() throws Exception {
        server.serve("/regulation/2/", config(10, false, "CCPA"));
        startFlow();
        Wait.until(() -> events.contains("PrivacyEvent_ConsentChanged"));
        EventDispatcher.getInstance().postEvent("PrivacyEvent_CheckPrivacyCenterAvailability", this);
        assertTrue(events.contains("PrivacyEvent_PrivacyCenterAvailable"));
        Map<String, Object> reply = new HashMap<>();
        // Copies the reply's attributes; the reply arrives during postEvent, so the observer can
        // be removed straight after it.
        IEventObserver replyObserver = event -> reply.putAll(event.getAttributes());
        EventDispatcher.getInstance().addObserver("PrivacyEvent_CurrentConsent", replyObserver);
        // Asks for the analytics permission of one provider; the reply maps each requested type to
        // a map from provider name to permission string.
        EventDispatcher.getInstance().postEvent("PrivacyEvent_GetCurrentConsent", this,
                Collections.singletonMap("providerTypes", Collections.singletonMap("analytics", Arrays.asList("Adjust"))));
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_CurrentConsent", replyObserver);
        // Under config 10 (CCPA) the default set gives analytics SAFE.
        assertEquals(Collections.singletonMap("Adjust", "SAFE"), reply.get("analytics"));

        EventDispatcher.getInstance().postEvent("PrivacyEvent_ShowPrivacyCenter", this);
        // A non-GDPR configuration opens PrivacyCenterActivity and passes the current consent as
        // JSON in the consentJson extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("consentJson").contains("\"analytics\":\"SAFE\""));
        PrivacyCenterActivity activity = Robolectric.buildActivity(PrivacyCenterActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.PrivacyWebView);
        // The center loads the same package page, with page=privacy-center and platform=ANDROID in
        // its query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("page=privacy-center&platform=ANDROID"));
        // A link to another site opens outside the WebView, and a page of another site gets no values.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL on the server's own host is not overridden, so it stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.getUrl() + "/consent-page?page=terms"));
        // A URL on another host is overridden and handed to an outside activity whose intent
        // carries the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://partner.example/policy"));
        assertEquals("https://partner.example/policy", shadowOf(activity).getNextStartedActivity().getDataString());
        client.onPageFinished(webView, "https://partner.example/policy");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("page=privacy-center&platform=ANDROID"));

        PrivacyCenterActivity.WebAppInterface bridge =
                (PrivacyCenterActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        events.clear();
        // A reply from the center screen with analytics ON changes the permission and posts
        // ConsentChanged at once.
        bridge.sendRegulationConsent("{\"permissions\":[{\"providerType\":\"analytics\",\"permission\":\"ON\",\"iab\":{}}],"
                + "\"consentLevel\":1,\"consentScreen\":\"center\"}");
        assertEquals(Permission.ON, permission(ProviderType.ANALYTICS, "Adjust"));
        assertTrue(events.contains("PrivacyEvent_ConsentChanged"));
        // deleteUserData leads to a POST whose URL ends with /requestData and whose body contains
        // DELETE; the wait polls the server's posted list for it.
        bridge.deleteUserData("{\"name\":\"Ann\",\"email\":\"ann@example.org\"}");
        Wait.until(() -> server.getPosted().stream().anyMatch(p -> p[0].endsWith("/requestData") && p[1].contains("DELETE")));
    }

    @Test
    public void leavingThePrivacyCenterBeforeItsPageLoadsShowsNoTimeoutDialog() {
        // Opens the center directly, without running the flow; url and consentJson are the extras
        // the activity reads.
        Intent intent = new Intent(app, PrivacyCenterActivity.class)
                .putExtra("url", server.getUrl() + "/consent-page").putExtra("consentJson", "{}");
        ActivityController<PrivacyCenterActivity> center = Robolectric.buildActivity(PrivacyCenterActivity.class, intent).setup();
        // The activity goes back, then pauses, stops and is destroyed before its page ever reports
        // that it loaded.
        center.get().onBackPressed();
        center.pause().stop().destroy();

        // Moves the clock 10 s forward so that any delayed task the activity left on the main
        // looper gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));

        // getLatestDialog is null only if no dialog was shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theGdprPrivacyCenterShowsTheCenterPage() throws Exception {
        // The same setup as the CCPA case but with GDPR, which makes ShowPrivacyCenter start
        // PrivacyCenterGdprActivity instead.
        server.serve("/regulation/2/", config(11, false, "GDPR"));
        startFlow();
        Wait.until(() -> events.contains("PrivacyEvent_ConsentChanged"));
        EventDispatcher.getInstance().postEvent("PrivacyEvent_ShowPrivacyCenter", this);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyCenterGdprActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyCenterGdprActivity activity = Robolectric.buildActivity(PrivacyCenterGdprActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.PrivacyWebView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("page=privacy-center&platform=ANDROID"));
    }
}
