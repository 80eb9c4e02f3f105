package com.mopub.nativeads;

// Stand-in for MoPub SDK's com.mopub.nativeads.NativeErrorCode: why a native ad did not load.

public enum NativeErrorCode {
    /** A request was made before any renderer was registered. */
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
