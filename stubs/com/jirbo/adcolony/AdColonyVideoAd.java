package com.jirbo.adcolony;

// Stand-in for AdColony SDK's com.jirbo.adcolony.AdColonyVideoAd: a video for the configured zone,
// shown as the plain full-screen "Ad" placeholder on the resumed activity.

import standin.AdPlaceholder;

public class AdColonyVideoAd {

    private boolean shown;

    /** Ready while a zone is configured, an activity is resumed and this video has not shown. */
    public boolean isReady() {
        return !shown && AdColony.zoneId != null && AdColony.activity != null;
    }

    public boolean shown() {
        return shown;
    }

    public void show() {
        if (isReady() && AdPlaceholder.showFullScreen(AdColony.activity, () -> {}) != null) {
            shown = true;
        }
    }
}
