package com.mopub.common.privacy;

// Stand-in for MoPub SDK's com.mopub.common.privacy.PersonalInfoManager. No consent dialog exists
// here, so no consent was ever given: nothing personal may be collected and no consent string exists.

public class PersonalInfoManager {

    private final ConsentData consentData = new ConsentData();

    /** No region check is made here. */
    public Boolean gdprApplies() {
        return Boolean.FALSE;
    }

    public boolean canCollectPersonalInformation() {
        return false;
    }

    public ConsentData getConsentData() {
        return consentData;
    }
}
