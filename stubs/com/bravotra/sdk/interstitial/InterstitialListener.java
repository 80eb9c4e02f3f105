package com.bravotra.sdk.interstitial;

// Stand-in for BravoTra SDK's com.bravotra.sdk.interstitial.InterstitialListener.

public interface InterstitialListener {
    void onInterstitialLoaded(Interstitial interstitial);

    void onInterstitialFailed(String error);

    void onInterstitialClosed();

    void onInterstitialClicked();

    void onInterstitialShown();

    void onInterstitialFinished();
}
