package com.facebook;

// Stand-in for Facebook SDK's com.facebook.CallbackManager: the activity results that the host
// hands it go to the callback registered for their request code (LoginManager registers the login).

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    /** True when the result belonged to a registered callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** What a registered callback does with the result of its request code. */
    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final SparseArray<ResultCallback> callbacks = new SparseArray<>();

        public void registerCallback(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
