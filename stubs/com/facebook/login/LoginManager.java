package com.facebook.login;

// Stand-in for Facebook SDK's com.facebook.login.LoginManager. There is no Facebook login service
// here: a login starts a login screen for a result that nobody answers (under Robolectric the test
// hands the result back). A result handed to the registered CallbackManager gives the account that
// a test or the start set through setAccount; with none set, or a result that is not OK, a cancel.

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    static final String ACTION_LOGIN = "com.facebook.LOGIN";
    static final String EXTRA_PERMISSIONS = "permissions";
    /** The request code of the login screen. */
    static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken account;

    private LoginBehavior loginBehavior;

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

    /** Login results that reach callbackManager go to callback. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = account;
            if (resultCode == Activity.RESULT_OK && data != null && token != null) {
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }
}
