package com.facebook;

// Stand-in for Facebook SDK's com.facebook.AccessToken: a logged-in Facebook account. The stand-in
// token carries the account's Graph profile, which GraphRequest answers from.

import org.json.JSONObject;

public final class AccessToken {

    final JSONObject profile;

    /**
     * profile: the account as Graph's /me would give it ("id", "name", "first_name", "email",
     * "birthday"), plus "picture": the profile picture's URL, absent for none.
     */
    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
