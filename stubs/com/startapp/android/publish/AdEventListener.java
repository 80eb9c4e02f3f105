package com.startapp.android.publish;

// Stand-in for StartApp SDK's com.startapp.android.publish.AdEventListener: told whether an ad loaded.

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
