package com.tapit.advertising;

// Stand-in for TapIt SDK's ad request: the zone asked for and the request options.

public class TapItAdRequest {

    final String zoneId;
    final boolean locationTrackingEnabled;
    final boolean testMode;

    private TapItAdRequest(Builder builder) {
        zoneId = builder.zoneId;
        locationTrackingEnabled = builder.locationTrackingEnabled;
        testMode = builder.testMode;
    }

    public static class Builder {
        private final String zoneId;
        private boolean locationTrackingEnabled;
        private boolean testMode;

        Builder(String zoneId) {
            this.zoneId = zoneId;
        }

        public Builder setLocationTrackingEnabled(boolean enabled) {
            locationTrackingEnabled = enabled;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public TapItAdRequest getTapItAdRequest() {
            return new TapItAdRequest(this);
        }
    }
}
