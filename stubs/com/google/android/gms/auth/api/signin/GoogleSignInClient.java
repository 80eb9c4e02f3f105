package com.google.android.gms.auth.api.signin;

// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient.

import android.content.Intent;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {}

    /**
     * The intent the caller starts for a result. No Play services app answers it here: under
     * Robolectric the test hands back the result, which GoogleSignIn.getSignedInAccountFromIntent reads.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
