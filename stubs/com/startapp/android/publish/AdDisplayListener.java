package com.startapp.android.publish;

// Stand-in for StartApp SDK's com.startapp.android.publish.AdDisplayListener: told how showing went.

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
