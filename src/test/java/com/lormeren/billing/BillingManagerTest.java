/*
 * Robolectric tests drive BillingManager through purchase, restore, product fetch and consume,
 * either with no billing service registered or against the scripted PaidStore stub below. Each
 * test creates the manager on a fresh Activity and idles the main looper. It then calls one
 * manager method with a Recorder that logs each listener callback as a string and opens a latch on
 * the first one. Results arrive asynchronously, so every assertion waits on that latch or polls
 * first.
 */
package com.lormeren.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import com.lormeren.gamesapplication.GamesApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class BillingManagerTest {

    private Activity activity;
    /**
     * JUnit builds a new test object for each test method, so each test gets its own Recorder with
     * an unopened latch and empty lists.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Clears the static StoreItemManager instance so a store left by an earlier test cannot
        // carry over.
        StoreItemManager.instance = null;
        // setup() takes the Activity through create, start and resume, so it can launch the buy
        // screen and record the launch for the shadow to report.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void bind() {
        BillingManager.createInstance(activity);
        // Without this idle, the manager calls below could run before the queued connection
        // callback is delivered.
        shadowOf(Looper.getMainLooper()).idle(); // the billing service connects
    }

    @Test
    public void purchaseEndsUnpaidAndLeavesRemoveAdsOff() throws Exception {
        bind();
        BillingManager.instance().purchaseProduct(new ProductInfo("{\"productId\": \"remove_ads\"}"), recorder);

        // Polls up to 250 times at 20 ms, about 5 s, because the buy screen is launched
        // asynchronously to purchaseProduct.
        ShadowActivity.IntentSenderRequest buy = null;
        for (int i = 0; i < 250 && buy == null; i++) {
            Thread.sleep(20);
            buy = shadowOf(activity).getLastIntentSenderRequest();
        }
        assertNotNull("the buy screen is started through GamesApplication", buy);
        // The same request code is handed back to onActivityResult below, so a mismatch here would
        // mean the result is not routed to the purchase.
        assertEquals(12458193, buy.requestCode);

        // The buy screen closes without a purchase.
        BillingManager.instance().onActivityResult(buy.requestCode, Activity.RESULT_CANCELED, new Intent());

        // Exactly one callback is expected: a cancel, with no complete or error alongside it.
        assertEquals("[cancel]", recorder.calls.toString());
        assertFalse(BillingManager.instance().removeAdsPurchased());
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        bind();
        // No service is registered for the billing intent in this test, and the expected outcome
        // is an empty restore rather than an error.
        BillingManager.instance().restorePreviouslyProducts(recorder);

        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals("[restore []]", recorder.calls.toString());
        assertFalse(BillingManager.instance().removeAdsPurchased());
    }

    @Test
    public void restoreKeepsOnlyOwnedPurchasesWithTheirSignatures() throws Exception {
        // Registered before bind(), so Robolectric hands PaidStore to the manager when it binds
        // with an intent equal to this one.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "Billing"), new PaidStore());
        bind();

        BillingManager.instance().restorePreviouslyProducts(recorder);

        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        // PaidStore reports one owned item, two data entries and two signatures. Only the first
        // data and signature pair is expected to survive: remove_ads with sig-1, and coins is
        // dropped.
        assertEquals(1, recorder.restored.size());
        assertEquals("remove_ads", recorder.restored.get(0).getProductId());
        assertEquals("sig-1", recorder.restored.get(0).getDataSignature());
    }

    @Test
    public void fetchesProductsAndConsumesAPurchase() throws Exception {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "Billing"), new PaidStore());
        bind();

        // PaidStore echoes every requested id into DETAILS_LIST in order, so the recorded line
        // lists the ids in the order they were asked for.
        BillingManager.instance().fetchProductsInfo(new String[] {"remove_ads", "coins"}, recorder);
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals("[fetched remove_ads coins]", recorder.calls.toString());

        // A separate latch is needed because the Recorder's latch already opened on the fetch; the
        // one-element array lets the anonymous listener hand its result back.
        final CountDownLatch consumed = new CountDownLatch(1);
        final boolean[] success = new boolean[1];
        // PaidStore returns 0 only for token t1 and 8 for any other token, so success[0] can be
        // true only if this token reaches the service.
        BillingManager.instance().consumePurchase(new PurchaseData("{\"purchaseToken\": \"t1\"}"),
                new BillingManager.BillingConsumptionListener() {
                    @Override
                    public void onConsumptionFinished(boolean ok, PurchaseData data) {
                        success[0] = ok;
                        consumed.countDown();
                    }
                });
        assertTrue(consumed.await(5, TimeUnit.SECONDS));
        assertTrue(success[0]);
    }

    /** A store set to paid by the test: the player owns remove_ads; coins is in the data list but not owned. */
    private static class PaidStore extends IInAppBillingService.Stub {
        /**
         * Reports support for every API version and purchase type.
         */
        @Override public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\": \"" + id + "\", \"price\": \"1\"}");
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        /**
         * Returns null; only the default-service purchase test reaches a buy intent, so PaidStore
         * never has to supply one.
         */
        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) { return null; }
        @Override public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String payload) { return null; }
        @Override public int consumePurchase(int apiVersion, String packageName, String token) { return "t1".equals(token) ? 0 : 8; }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("remove_ads")));
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
                    "{\"productId\": \"remove_ads\"}", "{\"productId\": \"coins\"}")));
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("sig-1", "sig-2")));
            return owned;
        }
    }

    /**
     * Stores each callback as a string in arrival order. The latch counts from 1, so an await
     * returns after the first callback, while later callbacks are still recorded.
     */
    private static class Recorder implements BillingManager.BillingManagerListener {
        final List<String> calls = new ArrayList<>();
        final List<PurchaseData> restored = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        private void record(String call) {
            calls.add(call);
            done.countDown();
        }

        @Override public void onFetchedProducts(ProductInfo[] productsInfo) {
            // Gives "fetched" followed by each product id with a space before it, e.g. "fetched
            // remove_ads coins".
            StringBuilder ids = new StringBuilder("fetched");
            for (ProductInfo info : productsInfo) {
                ids.append(' ').append(info.getProductId());
            }
            record(ids.toString());
        }
        @Override public void onComplete(PurchaseData data) { record("complete " + data); }
        @Override public void onError(String message) { record("error " + message); }
        @Override public void onCancel() { record("cancel"); }
        @Override public void onRestore(List<PurchaseData> currentProducts) {
            // Keeps the PurchaseData objects so tests can check their fields, not only the string
            // form.
            restored.addAll(currentProducts);
            record("restore " + currentProducts);
        }
    }
}
