package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.selmevex.providers.Preferences;

/**
 * Saves the invitation id from the Play Store install referrer into preferences.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Copy the Play Store install referrer from the broadcast into a fresh intent.
		Intent invitationIntent = AppInviteReferral.addPlayStoreReferrerToIntent(intent, new Intent());
		// From Play Store referral parameters in intent.
		String invitationId = AppInviteReferral.getInvitationId(invitationIntent);
		storeInvitation(context, invitationId);
	}

	private void storeInvitation(Context context, String invitationId) {
		Preferences.put(context).stringValue(Preferences.Key.INVITATION_ID, invitationId);
		// Each value is written with its own asynchronous apply.
		Preferences.put(context).intValue(Preferences.Key.INVITATION, 2);
	}
}
