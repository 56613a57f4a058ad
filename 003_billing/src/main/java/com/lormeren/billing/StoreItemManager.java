/*
 * Talks to the Google Play in-app billing service through a bound IInAppBillingService to list
 * products, start purchase and subscription flows, and read back owned purchases. The constructor
 * starts the binding. service stays null until onServiceConnected runs, so any call that uses it
 * needs the binding to have finished. A single processing flag gates fetch, purchase, subscribe
 * and restore so that one transaction runs at a time. The listener of the latest accepted request
 * is kept in a field so onActivityResult can report the purchase screen's outcome to it. A boolean
 * in default shared preferences separately records a remove-ads purchase.
 */
package com.lormeren.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.billing.helper.BillingInformationHelper;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Simple access to the Google Play in-app billing service.
 */
public class StoreItemManager {

    /**
     * onFetchedProducts answers a product query, onComplete or onCancel answer the purchase
     * screen, onRestore delivers owned items, and onError carries refusals and failures.
     */
    public interface StoreItemManagerListener {
        void onFetchedProducts(ProductInfo[] productsInfo);

        void onComplete(PurchaseData data);

        void onError(String message);

        void onCancel();

        void onRestore(List<PurchaseData> currentProducts);
    }

    /**
     * Passed when the purchase screen is started; onActivityResult handles only results carrying
     * this same code.
     */
    private static final int BUY_REQUEST_CODE = 12458193;
    /**
     * Codes read from a bundle's RESPONSE_CODE. RESULT_OK selects the success branches, and
     * RESULT_ITEM_ALREADY_OWNED turns a purchase attempt into a restore.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    /**
     * Shared with BillingManager. The first createInstance call of either class sets it, and later
     * calls keep that object.
     */
    protected static StoreItemManager instance;

    public static void createInstance(Context ctx) {
        if (instance == null) {
            instance = new StoreItemManager(ctx);
        }
    }

    public static StoreItemManager instance() {
        if (instance == null) {
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }

        return instance;
    }

    /**
     * Preference key for the remove-ads flag in the app's default shared preferences.
     */
    private static final String IS_REMOVED_AD_PURCHASED_KEY = "adIsRemoveAdPurchasedKey";

    private Context appCtx;

    /**
     * Product id of the purchase flow in progress, used only in the log and error messages of
     * onActivityResult, which clears it.
     */
    private String currentProductId;

    /**
     * Delivers the binder asynchronously after bindService. A disconnect sets service back to
     * null, which lets bindService bind again.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
    /**
     * Listener of the latest fetch, purchase or subscribe that passed its checks. A newer request
     * replaces it, so onActivityResult reports to whoever asked last.
     */
    private StoreItemManagerListener callbacks;

    protected IInAppBillingService service = null;
    /**
     * Set while a transaction runs and cleared by the path that ends it. Fetch, purchase and
     * subscribe answer a set flag with onError, while restore returns without calling the
     * listener.
     */
    protected boolean processing = false;

    protected StoreItemManager(Context ctx) {
        Logger.create(ctx, BillingInformationHelper.getLibName());

        // The application context is kept, not the passed one, so the singleton holds no reference
        // to a possibly short-lived context such as an activity.
        appCtx = ctx.getApplicationContext();

        bindService();
    }

    /**
     * Binds by action with the package set to the Play Store, so only that app's service can
     * answer. Nothing happens while a service is already connected.
     */
    public void bindService() {
        if (service == null) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");

            appCtx.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only once the connection has delivered a service. Exceptions from unbinding are
     * printed and swallowed.
     */
    public void unbindService() {
        try {
            if (service != null) {
                appCtx.unbindService(connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether in-app products are supported at the given billing API version and logs the
     * answer. A RemoteException counts as unsupported. Example: with pApiVersion 5 and a service
     * answering 0, it logs "can make payments" and returns true.
     */
    public boolean canMakePayments(int pApiVersion) {
        int result = RESULT_OK;
        try {
            result = service.isBillingSupported(pApiVersion, appCtx.getPackageName(), "inapp");

            if (result != RESULT_OK) {
                BillingInformationHelper.instance().log(String.format("(%s) cannot make payments result code: %d", getClass().getName(), result));
            } else {
                BillingInformationHelper.instance().log(String.format("(%s) can make payments!", getClass().getName()));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

        return result == RESULT_OK;
    }

    public boolean removeAdsPurchased() {
        // False until updateRemoveAdsPurchased has stored the flag.
        return PreferenceManager.getDefaultSharedPreferences(appCtx).getBoolean(IS_REMOVED_AD_PURCHASED_KEY, false);
    }

    public void updateRemoveAdsPurchased() {
        // Only ever sets the flag to true; apply writes it to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putBoolean(IS_REMOVED_AD_PURCHASED_KEY, true).apply();
    }

    public void fetchProductsInfo(String[] productIds, StoreItemManagerListener callbacks) {
        setProductsInfo("inapp", productIds, callbacks);
    }

    public void fetchSubscriptionsInfo(String[] pIds, StoreItemManagerListener callbacks) {
        setProductsInfo("subs", pIds, callbacks);
    }

    /**
     * The checks run in order: busy flag first, then billing support at API version 3. Only when
     * both pass does it claim processing and store the listener. The ids reach the service as the
     * ITEM_ID_LIST bundle entry.
     */
    private void setProductsInfo(final String pSkuType, final String[] pIds, final StoreItemManagerListener callbacks) {
        BillingInformationHelper.instance().log(String.format("(%s) try to get products info...", getClass().getName()));

        if (processing) {
            if (callbacks != null) {
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");
            }

            return;
        }

        if (!canMakePayments(3)) {
            if (callbacks != null) {
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");
            }

            return;
        }

        processing = true;
        this.callbacks = callbacks;

        final ArrayList<String> skuList = new ArrayList<String>();
        skuList.addAll(Arrays.asList(pIds));
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", skuList);

        // Every exit path of the task clears processing before calling the listener, so the
        // listener may start a new request at once.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bundle skuDetails = null;

                try {
                    skuDetails = service.getSkuDetails(3, appCtx.getPackageName(), pSkuType, bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (skuDetails != null) {
                    // getInt returns 0 for an absent key, which equals RESULT_OK, so a bundle
                    // without a code goes on to look for DETAILS_LIST.
                    int responseCode = skuDetails.getInt("RESPONSE_CODE");

                    if (responseCode == RESULT_OK) {

                        final ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                        if (responseList != null) {
                            ArrayList<ProductInfo> infos = new ArrayList<ProductInfo>();
                            // An entry that fails to parse as ProductInfo is printed and skipped.
                            // The array can therefore be shorter than the details list, and an
                            // empty list gives an empty array.
                            for (int i = 0; i < responseList.size(); i++) {
                                String detail = responseList.get(i);

                                try {
                                    ProductInfo info = new ProductInfo(detail);

                                    infos.add(info);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            processing = false;
                            if (callbacks != null) {
                                callbacks.onFetchedProducts(infos.toArray(new ProductInfo[infos.size()]));
                            }
                        } else {
                            processing = false;
                            if (callbacks != null) {
                                callbacks.onError("ResponseList null. Occurred some error getting response list.");
                            }
                        }
                    } else {
                        processing = false;

                        BillingInformationHelper.instance().log(String.format("(%s) error with responseCode: %d", getClass().getName(), responseCode));

                        if (callbacks != null) {
                            callbacks.onError(String.format("Response code: %d", responseCode));
                        }
                    }
                } else {
                    processing = false;
                    BillingInformationHelper.instance().log(String.format("(%s) could not get sku details from the store.", getClass().getName()));

                    if (callbacks != null) {
                        callbacks.onError("Couldn't get Sku Details from the store.");
                    }
                }
            }
        });
    }

    /**
     * Applies the same busy and support checks as fetching. It then records the product id and
     * listener and claims processing before asking for a buy intent on a background thread. The
     * product id is passed both as the SKU and as the developer payload.
     */
    public void purchaseProduct(final ProductInfo productInfo, final StoreItemManagerListener callbacks) {
        BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));

        if (processing) {
            if (callbacks != null) {
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");
            }

            return;
        }

        if (!canMakePayments(3)) {
            if (callbacks != null) {
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");
            }

            return;
        }

        currentProductId = productInfo.getProductId();
        processing = true;

        this.callbacks = callbacks;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bundle buyIntentBundle = null;
                String skuType = "inapp";

                try {
                    buyIntentBundle = service.getBuyIntent(3, appCtx.getPackageName(), productInfo.getProductId(), skuType, productInfo.getProductId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (buyIntentBundle != null) {
                    PendingIntent pending = buyIntentBundle.getParcelable("BUY_INTENT");

                    // The purchase screen is launched through the application object with
                    // BUY_REQUEST_CODE. processing stays set until onActivityResult clears it.
                    if (pending != null) {
                        GamesApplication.instance().startIntentSenderForResult(pending.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
                    } else {
                        BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntentBundle.toString()));

                        // Without a BUY_INTENT, the bundle's RESPONSE_CODE tells why. Other codes
                        // are only logged above.
                        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                            // Cleared first because restorePreviouslyProducts returns silently
                            // while processing is set. The restore then reports owned inapp items
                            // to the same listener's onRestore.
                            processing = false;
                            StoreItemManager.this.restorePreviouslyProducts(skuType, callbacks);
                        }
                    }
                } else {
                    if (callbacks != null) {
                        callbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
                    }
                }
            }
        });
    }

    /**
     * Works like purchaseProduct but for subscriptions. If the user already owns any subscription,
     * it requests a buy intent that replaces all owned subscription SKUs with the new one.
     */
    public void subscribe(final ProductInfo productInfo, final StoreItemManagerListener callbacks) {
        BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));

        if (processing) {
            if (callbacks != null) {
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");
            }

            return;
        }

        // A synchronous remote call on the caller's thread. Any failure inside it yields an empty
        // list, which selects the plain buy path at version 3.
        final List<String> listSku = listSubscriptionsData();
        final boolean hasActiveSubscription = listSku.size() > 0;

        // replacing existing subscriptions requires API version 5
        int supportedApiVersion = hasActiveSubscription ? 5 : 3;

        if (!canMakePayments(supportedApiVersion)) {
            if (callbacks != null) {
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");
            }

            return;
        }

        // Copied into a final local so the background task can read the chosen version.
        final int apiVersion = supportedApiVersion;

        currentProductId = productInfo.getProductId();
        processing = true;

        this.callbacks = callbacks;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bundle buyIntentBundle = null;
                String skuType = "subs";

                try {
                    if (hasActiveSubscription) {
                        // The owned ids are the SKUs to replace. The new id is both the SKU bought
                        // and the developer payload.
                        buyIntentBundle = service.getBuyIntentToReplaceSkus(apiVersion, appCtx.getPackageName(), listSku, productInfo.getProductId(), skuType, productInfo.getProductId());
                    } else {
                        buyIntentBundle = service.getBuyIntent(apiVersion, appCtx.getPackageName(), productInfo.getProductId(), skuType, productInfo.getProductId());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (buyIntentBundle != null) {
                    PendingIntent pending = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pending != null) {
                        GamesApplication.instance().startIntentSenderForResult(pending.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
                    } else {
                        BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntentBundle.toString()));

                        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                            StoreItemManager.this.restorePreviouslyProducts(skuType, callbacks);
                        }

                    }
                } else {
                    if (callbacks != null) {
                        callbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
                    }
                }

                // Runs at the end of the task on every path, including right after the purchase
                // screen is launched; onActivityResult clears the flag again later.
                processing = false;
            }
        });
    }

    /**
     * Collects product ids of owned subscriptions from one getPurchases page, asked with an empty
     * continuation token. A RemoteException, a non-OK code or a missing list gives an empty list.
     * A JSON error stops the loop but keeps the ids parsed before it: if the second of three
     * entries fails, one id is returned.
     */
    private List<String> listSubscriptionsData() {
        List<String> skuList = new ArrayList<String>();

        Bundle ownedItems = null;

        try {
            ownedItems = service.getPurchases(3, appCtx.getPackageName(), "subs", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ownedItems != null) {
            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == RESULT_OK) {
                ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (purchaseDataStringList != null) {
                    if (purchaseDataStringList.size() > 0) {
                        try {
                            for (String purchaseDataString : purchaseDataStringList) {
                                PurchaseData data = new PurchaseData(purchaseDataString);

                                skuList.add(data.getProductId());
                            }
                        } catch (JSONException ex) {

                        }
                    }
                }
            }
        }

        return skuList;
    }

    /**
     * Returns the last entry of the first page of owned subscriptions, with no signature attached.
     * It returns null when none is owned or any step fails. Example: with three entries, the one
     * at index 2 is parsed and returned.
     */
    public PurchaseData getSubscriptionData() {
        PurchaseData data = null;

        Bundle ownedItems = null;

        try {
            ownedItems = service.getPurchases(3, appCtx.getPackageName(), "subs", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ownedItems != null) {
            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == RESULT_OK) {
                ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (purchaseDataStringList != null) {
                    int size = purchaseDataStringList.size();

                    if (size > 0) {
                        try {
                            data = new PurchaseData(purchaseDataStringList.get(size - 1));
                        } catch (JSONException ex) {

                        }
                    }
                }
            }
        }

        return data;
    }

    /**
     * Receives the result of the purchase flow after it was finished.
     * Should be called by activity that started the billing process.
     *
     * @param requestCode the code the request was made
     * @param resultCode the code of the result
     * @param data the data with information from the transaction
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BUY_REQUEST_CODE) {
            // The purchase JSON and its signature arrive as the INAPP_PURCHASE_DATA and
            // INAPP_DATA_SIGNATURE extras of the returned intent.
            String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            processing = false;

            // Activity.RESULT_OK is the activity result, separate from this class's RESULT_OK
            // response code. Results other than OK and CANCELED notify no listener.
            if (resultCode == Activity.RESULT_OK) {
                BillingInformationHelper.instance().log(String.format("(%s) buy result, intent extras: %s", getClass().getName(), data.getExtras()));

                PurchaseData purchaseData = null;

                // A missing extra leaves a null string. The catch covers NullPointerException as
                // well as JSON errors, so both reach the onError branch.
                try {
                    purchaseData = new PurchaseData(purchaseDataString);
                } catch (JSONException | NullPointerException ex) {
                    ex.printStackTrace();
                }

                if (purchaseData != null) {
                    String sku = purchaseData.getProductId();

                    BillingInformationHelper.instance().log(String.format("(%s) successfully bought product: %s", getClass().getName(), sku));

                    if (callbacks != null) {
                        // The signature is attached only when a listener will receive the object,
                        // because the parsed data is not kept anywhere else.
                        purchaseData.setDataSignature(dataSignature);
                        callbacks.onComplete(purchaseData);
                    }
                } else {
                    BillingInformationHelper.instance().log(String.format("(%s) failed to parse json data...", getClass().getName()));

                    if (callbacks != null) {
                        callbacks.onError("Failed to buy product: " + currentProductId);
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                BillingInformationHelper.instance().log(String.format("(%s) user canceled the buy process... productId: %s", getClass().getName(), currentProductId));

                if (callbacks != null) {
                    callbacks.onCancel();
                }
            }
        }

        // Runs for every call, including results with other request codes, so any activity result
        // routed here ends the current transaction.
        processing = false;
        currentProductId = null;
    }

    /**
     * Runs entirely on a background thread and returns without a callback when processing is set.
     * It checks support at version 3, holds the flag around the synchronous restoreProducts walk,
     * and then hands the collected list to onRestore.
     */
    public void restorePreviouslyProducts(final String pSkuType, final StoreItemManagerListener callbacks) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (processing) {
                    return;
                }

                if (!canMakePayments(3)) {
                    if (callbacks != null) {
                        callbacks.onError("This device does not support billing. Verify the device settings and try again.");
                    }

                    return;
                }

                processing = true;

                final ArrayList<PurchaseData> list = restoreProducts(pSkuType, null);

                processing = false;

                if (list != null) {
                    if (callbacks != null) {
                        callbacks.onRestore(list);
                    }
                } else {
                    BillingInformationHelper.instance().log(String.format("(%s) could not get purchases...", getClass().getName()));

                    if (callbacks != null) {
                        callbacks.onError("Could not restore purchases...");
                    }
                }
            }
        });
    }

    /**
     * Reads one page of owned items of the given type and, while the service returns a
     * continuation token, recurses with it and appends each later page. A null token asks for the
     * first page. Failures give an empty list rather than null. Example: page one with two kept
     * items and a token, then page two with one item and no token, gives a list of three.
     */
    private ArrayList<PurchaseData> restoreProducts(String pSkuType, String continueToken) {
        BillingInformationHelper.instance().log(String.format("(%s) try to restore already purchased products", getClass().getName()));
        Bundle ownedItems = null;

        try {
            ownedItems = service.getPurchases(3, appCtx.getPackageName(), pSkuType, continueToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ownedItems != null) {

            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == RESULT_OK) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                BillingInformationHelper.instance().log(String.format("(%s) resolving purchases, responseCode: %s, continuationToken: %s", getClass().getName(), responseCode, continuationToken));

                ArrayList<PurchaseData> purchaseDataArrayList = null;

                try {
                    purchaseDataArrayList = new ArrayList<PurchaseData>();

                    if (purchaseDataList != null) {
                        for (int i = 0; i < purchaseDataList.size(); i++) {
                            PurchaseData data = new PurchaseData(purchaseDataList.get(i));

                            // An entry is kept only if its product id appears in
                            // INAPP_PURCHASE_ITEM_LIST and a signature list exists. Its signature
                            // comes from the same index as its data.
                            if (ownedSkus != null && ownedSkus.contains(data.getProductId()) && signatureList != null) {
                                data.setDataSignature(signatureList.get(i));
                                purchaseDataArrayList.add(data);
                            }
                        }
                    } else {
                        purchaseDataArrayList = null;
                    }
                } catch (JSONException ex) {
                    // A JSON error in any entry drops everything gathered from this page. No later
                    // page is fetched, and the caller gets an empty list for this page.
                    ex.printStackTrace();
                    purchaseDataArrayList = null;
                }

                if (purchaseDataArrayList != null) {
                    for (int i = 0; i < purchaseDataArrayList.size(); i++) {
                        PurchaseData purchaseData = purchaseDataArrayList.get(i);

                        BillingInformationHelper.instance().log(String.format("(%s) purchased items restored, sku: %s, signature: %s, purchaseData: %s", getClass().getName(), purchaseData.getProductId(), purchaseData.getDataSignature(), purchaseData.toString()));
                    }

                    if (continuationToken != null) {
                        purchaseDataArrayList.addAll(restoreProducts(pSkuType, continuationToken));
                    }

                    return purchaseDataArrayList;
                }
            }
        }

        return new ArrayList<PurchaseData>();
    }
}
