/*
 * Wraps a JSON object string with typed accessors that print and swallow errors; subclasses such
 * as PurchaseData read and write their fields through them.
 */
package com.lormeren.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingObject extends JSONObject {
    public BillingObject(String jsonData) throws JSONException{
        super(jsonData);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getValue(String name, T defaultValue) {
        // A missing key makes get throw JSONException, so defaultValue is returned. Under erasure
        // the cast to T is unchecked, so a mismatched type is caught only where the caller assigns
        // the result.
        T value = defaultValue;

        try {
            value = (T) this.get(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    protected  <T> void setValue(String name, T value) {
        try {
            this.put(name, value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
