/*
 * Wraps a product's JSON; BillingObject parses it and may throw JSONException, and getProductId
 * reads the productId key.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class ProductInfo extends BillingObject {
    public ProductInfo(String jsonData) throws JSONException {
        super(jsonData);
    }

    /**
     * @return the Google Play product id
     */
    public String getProductId() {
        return this.<String>getValue("productId", null);
    }
}
