package com.facebook.login;

// Stand-in for Facebook SDK's com.facebook.login.LoginBehavior: how the login is shown.

public enum LoginBehavior {
    WEB_ONLY
}
