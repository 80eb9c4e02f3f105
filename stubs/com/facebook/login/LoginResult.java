package com.facebook.login;

// Stand-in for Facebook SDK's com.facebook.login.LoginResult: the token a login gave.

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
