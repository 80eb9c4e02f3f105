package com.facebook;

// Stand-in for Facebook SDK's com.facebook.GraphResponse: a Graph answer, null when there was none.

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
