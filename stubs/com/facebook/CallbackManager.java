package com.facebook;

// Stand-in for Facebook SDK's com.facebook.CallbackManager: where Facebook's login results would
// be routed; the stand-in login reports through LoginManager, so nothing is routed here.

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {};
        }
    }
}
