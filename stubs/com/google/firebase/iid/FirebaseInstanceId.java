package com.google.firebase.iid;

// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId. No Firebase server gives
// tokens here: the token is a random id made once per process.

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
