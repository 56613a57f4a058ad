/*
 * Narrows the shared store manager to a singleton whose public calls take BillingManagerListener
 * callbacks, forwards fetch, purchase, subscribe and restore to the parent, and adds purchase
 * consumption. createInstance must run before instance(). Both classes' createInstance methods
 * fill the same static instance field, so whichever runs first decides the object's class.
 * Restores pass "inapp" for products and "subs" for subscriptions. consumePurchase uses the
 * parent's processing flag and bound service.
 */
package com.lormeren.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

public class BillingManager extends StoreItemManager {
    public interface BillingManagerListener extends StoreItemManagerListener {

    }

    public interface BillingConsumptionListener {
        void onConsumptionFinished(boolean success, PurchaseData data);
    }

    public static void createInstance(Context ctx) {
        if (instance == null) {
            instance = new BillingManager(ctx);
        }
    }

    public static BillingManager instance() {
        if (instance == null) {
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }

        // The cast throws ClassCastException when StoreItemManager.createInstance filled the
        // shared field first, since that field then holds a plain StoreItemManager.
        return (BillingManager) instance;
    }

    private BillingManager(Context ctx) {
        super(ctx);
    }

    public void purchaseProduct(ProductInfo productInfo, BillingManagerListener callbacks) {
        super.purchaseProduct(productInfo, callbacks);
    }

    public void subscribe(ProductInfo productInfo, BillingManagerListener callbacks) {
        super.subscribe(productInfo, callbacks);
    }

    @Override
    public PurchaseData getSubscriptionData() {
        return super.getSubscriptionData();
    }

    public void fetchProductsInfo(String[] productIds, BillingManagerListener callbacks) {
        super.fetchProductsInfo(productIds, callbacks);
    }

    public void fetchSubscriptionInfo(String[] productIds, BillingManagerListener callbacks) {
        super.fetchSubscriptionsInfo(productIds, callbacks);
    }

    public void restorePreviouslyProducts(BillingManagerListener callbacks) {
        super.restorePreviouslyProducts("inapp", callbacks);
    }

    public void restorePreviouslySubscriptions(BillingManagerListener callbacks) {
        super.restorePreviouslyProducts("subs", callbacks);
    }

    /**
     * Runs on AsyncTask's background executor, so the listener is called off the main thread.
     */
    public void consumePurchase(final PurchaseData data, final BillingConsumptionListener callbacks) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // When another transaction holds the processing flag, the call returns silently
                // and the listener is never told.
                if (processing) {
                    return;
                }

                processing = true;

                // If the remote call throws, -1 is kept and success is reported as false. Only a
                // response of 0, the value the parent names RESULT_OK, counts as consumed.
                int response = -1;

                try {
                    response = service.consumePurchase(3, data.getPackageName(), data.getPurchaseToken());
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }

                processing = false;

                if (callbacks != null) {
                    callbacks.onConsumptionFinished(response == 0, data);
                }
            }
        });
    }
}
