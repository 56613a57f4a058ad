// Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest) and its
// builder, with the SDK's error codes: a request holding its extras, targeting and agent.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, Bundle> networkExtras;
    private final Map<String, String> customTargeting;
    private final String requestAgent;

    protected AdRequest() {
        this(new Builder());
    }

    protected AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
        customTargeting = new HashMap<>(builder.customTargeting);
        requestAgent = builder.requestAgent;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass.getName());
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public static class Builder {
        private final Map<String, Bundle> networkExtras = new HashMap<>();
        private final Map<String, String> customTargeting = new HashMap<>();
        private String requestAgent;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
