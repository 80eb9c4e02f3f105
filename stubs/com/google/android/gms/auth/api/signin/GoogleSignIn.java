package com.google.android.gms.auth.api.signin;

// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. There is
// no Google sign-in service here: signing in returns the account a test or the start set through
// setAccount, else it is a cancel.

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** Google's status code for a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount account;

    /** For tests and the start: the account that signing in returns; null makes it a cancel. */
    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The set account when a result came back (data not null), else a cancel. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount signedIn = account;
        if (data == null || signedIn == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return Task.forResult(signedIn);
    }
}
