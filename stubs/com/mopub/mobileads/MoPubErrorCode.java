package com.mopub.mobileads;

// Stand-in for MoPub SDK's com.mopub.mobileads.MoPubErrorCode: why an ad did not load.

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    NETWORK_NO_FILL,
    VIDEO_NOT_AVAILABLE
}
