package com.google.android.gms.appinvite;

// Stand-in for Google Play services' com.google.android.gms.appinvite.AppInviteReferral: reads an
// invitation id from the Play Store install referrer (the "referrer" extra, a query string).

import android.content.Intent;
import android.net.Uri;

public final class AppInviteReferral {

    static final String EXTRA_REFERRER = "referrer";
    static final String INVITATION_ID = "invitation_id";

    /** Copies the referrer of the Play Store's install broadcast into target and returns target. */
    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent target) {
        String referrer = referrerIntent == null ? null : referrerIntent.getStringExtra(EXTRA_REFERRER);
        if (referrer != null) {
            target.putExtra(EXTRA_REFERRER, referrer);
        }
        return target;
    }

    /** The referrer's invitation_id parameter, or null. */
    public static String getInvitationId(Intent intent) {
        String referrer = intent.getStringExtra(EXTRA_REFERRER);
        return referrer == null ? null : Uri.parse("?" + referrer).getQueryParameter(INVITATION_ID);
    }
}
