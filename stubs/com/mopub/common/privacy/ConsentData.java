package com.mopub.common.privacy;

// Stand-in for MoPub SDK's com.mopub.common.privacy.ConsentData: the consent the user gave, none here.

public class ConsentData {

    /** The IAB consent string of the consented vendors; null since nobody consented. */
    public String getConsentedVendorListIabFormat() {
        return null;
    }
}
