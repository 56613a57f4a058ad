// Stand-in for the Adjust SDK configuration (com.adjust.sdk.AdjustConfig): it keeps what it is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;
    String fbAppId;
    OnDeferredDeeplinkResponseListener onDeferredDeeplinkResponseListener;
    OnDeeplinkResponseListener onDeeplinkResponseListener;
    OnAttributionChangedListener onAttributionChangedListener;

    /**
     * Stores the token and environment unchecked, whereas the Adjust SDK's config validates both
     * and logs a malformed token or an unknown environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /** True when the SDK was started with the production environment. */
    public static boolean isProduction() {
        return Adjust.config != null && ENVIRONMENT_PRODUCTION.equals(Adjust.config.environment);
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        this.onDeferredDeeplinkResponseListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.onDeeplinkResponseListener = listener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
