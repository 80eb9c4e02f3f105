package com.google.android.gms.auth.api.signin;

// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount:
// the signed-in Google account. Tests and the start build one and hand it to GoogleSignIn.setAccount.

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String email, String displayName, String givenName, String familyName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
