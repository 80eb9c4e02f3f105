package com.facebook;

// Stand-in for Facebook SDK's com.facebook.GraphRequest. No Graph server is reached: the answer
// comes from the token's account, on the main thread. /me gives the "fields" asked for;
// /{id}/picture gives {"data": {"url", "is_silhouette"}}. Anything else, or no account, gives no answer.

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String path, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        MAIN.post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        JSONObject profile = token == null ? null : token.profile;
        if (profile == null) {
            return null;
        }
        try {
            if (path.equals("/me")) {
                JSONObject me = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    if (profile.has(field)) {
                        me.put(field, profile.get(field));
                    }
                }
                return me;
            }
            if (path.equals("/" + profile.optString("id") + "/picture")) {
                String url = profile.optString("picture", null);
                return new JSONObject().put("data", new JSONObject()
                        .put("url", url == null ? JSONObject.NULL : url).put("is_silhouette", url == null));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return null;
    }
}
