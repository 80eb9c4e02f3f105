package com.bravotra.sdk.networking;

// Stand-in for BravoTra SDK's com.bravotra.sdk.networking.BravotraRequestParams: the named
// parameters an ad request carries.

import java.util.HashMap;
import java.util.Map;

public class BravotraRequestParams {

    private final Map<String, String> params = new HashMap<>();

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public void setParam(String name, int value) {
        params.put(name, String.valueOf(value));
    }
}
