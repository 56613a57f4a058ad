package com.lormeren.billing;

import org.json.JSONException;

public class PurchaseData extends BillingObject {
    public enum PurchaseState {
        UNKNOWN,
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            switch (index) {
                case 0:
                    return PURCHASED;
                case 1:
                    return CANCELED;
                case 2:
                    return REFUNDED;
                default:
                    return UNKNOWN;
            }
        }
    }

    public PurchaseData(String jsonData) throws JSONException{
        super(jsonData);
    }

    /**
     * @return whether the subscription renews automatically
     */
    public boolean getAutoRenewing() {
        return this.<Boolean>getValue("autoRenewing", false);
    }

    /**
     * @return the purchase order id
     */
    public String getOrderId() {
        return this.<String>getValue("orderId", null);
    }

    /**
     * @return package name of the application that purchase order is associated with
     */
    public String getPackageName() {
        return this.<String>getValue("packageName", null);
    }

    /**
     * @return the Google Play product id
     */
    public String getProductId() {
        return this.<String>getValue("productId", null);
    }

    /**
     * @return time the purchase happened
     */
    public Long getPurchaseTime() {
        return this.<Long>getValue("purchaseTime", null);
    }

    /**
     * @return current state of the purchase
     */
    public PurchaseState getPurchaseState() {
        Integer type = this.<Integer>getValue("purchaseState", -1);

        return PurchaseState.valueOf(type);
    }

    /**
     * @return a developer specified string that contains supplemental information about an order
     */
    public String getDeveloperPayload() {
        return this.<String>getValue("developerPayload", null);
    }

    /**
     * @return the Google Play purchase token
     */
    public String getPurchaseToken() {
        return this.<String>getValue("purchaseToken", null);
    }

    protected void setDataSignature(String value) {
        this.<String>setValue("dataSignature", value);
    }

    public String getDataSignature() {
        return this.<String>getValue("dataSignature", null);
    }
}
