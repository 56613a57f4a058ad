// Stand-in for the Play billing v3 AIDL interface (com.android.vending.billing.IInAppBillingService)
// and, behind it, the store: no store runs here, so a binder that holds no service of this type is
// answered by an unpaid store (billing supported, no products, no purchases, a buy that does not
// complete). Only test code hands over another Stub, through the binder of the bound service.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Declares no onTransact, unlike a generated AIDL Stub, so method calls reach an instance only
     * in process through asInterface, not over Binder.transact.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Never returns null here: generated AIDL code gives null for a null binder and a
         * forwarding proxy for a remote one, whereas this answers both cases with an UnpaidStore.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new UnpaidStore();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class UnpaidStore extends Stub {
            private static final int RESULT_OK = 0;
            private static final int RESULT_BILLING_UNAVAILABLE = 3;
            private static final int RESULT_ITEM_NOT_OWNED = 8;

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && apiVersion <= 5 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle result = response(RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // The buy screen is the store's; nothing answers it here, so the buy never completes.
                Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                        .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type);
                Bundle result = response(RESULT_OK);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return result;
            }

            @Override
            public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
                // oldSkus is dropped here, so a replacement opens the same buy intent as a plain
                // purchase of newSku, whereas the store uses the old SKUs to replace the current
                // subscription.
                return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = response(RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }

            private static Bundle response(int code) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", code);
                return bundle;
            }
        }
    }
}
