// Stand-in for the ironSource Ad Quality SDK's ISAdQualityConfig: the user id, test mode and log
// level the SDK starts with.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {

    private final String userId;
    private final boolean testMode;
    private final ISAdQualityLogLevel logLevel;

    private ISAdQualityConfig(Builder builder) {
        userId = builder.userId;
        testMode = builder.testMode;
        logLevel = builder.logLevel;
    }

    public static class Builder {
        private String userId;
        private boolean testMode;
        private ISAdQualityLogLevel logLevel;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(this);
        }
    }
}
