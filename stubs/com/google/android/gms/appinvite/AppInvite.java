package com.google.android.gms.appinvite;

// Stand-in for Google Play services' com.google.android.gms.appinvite.AppInvite.

import com.google.android.gms.common.api.Api;

public final class AppInvite {

    public static final Api API = new Api("AppInvite.API");
}
