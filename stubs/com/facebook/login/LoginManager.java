package com.facebook.login;

// Stand-in for Facebook SDK's com.facebook.login.LoginManager. There is no Facebook login service
// here: a login succeeds at once with the account a test or the start set through setAccount,
// else it is a cancel.

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken account;

    private LoginBehavior loginBehavior;
    private LoginResult lastResult;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests and the start: the account a login gives; null makes logins a cancel. */
    public static void setAccount(AccessToken token) {
        account = token;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /** The code registers no FacebookCallback to tell, so the outcome is only kept (null: cancelled). */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        lastResult = account == null ? null : new LoginResult(account);
    }
}
