/*
 * Opens the Zendesk support request list for the current user. The constructor sets the user's
 * identity on the Zendesk singleton from profile data and precomputes a subject line, so it must
 * run before showZendesk. showZendesk attaches device and app details as two custom fields, plus
 * tags and the subject, to the request screen's configuration.
 */
package com.selmevex.managers;

import android.content.Context;
import android.os.Build;

import com.selmevex.R;
import com.selmevex.models.SocialProfile;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import zendesk.commonui.UiConfig;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskHelper {

    private final Context mContext;
    private List<String> mTags;
    private String mSubject;
    private String mAdditionalInfo;

    public ZendeskHelper(Context context, boolean banned) {
        mContext = context;
        // A banned user gets a fixed-size list holding only "banned"; otherwise the tag list
        // starts out empty.
        mTags = banned ? Arrays.<String>asList("banned") : new ArrayList<String>();

        initZendesk();
    }

    public void showZendesk() {
        final String deviceInfo = String.format(mContext.getString(R.string.device_info), Build.BRAND, Build.MODEL);
        final String errorReport = String.format(mContext.getString(R.string.error_report_info), deviceInfo, Build.VERSION.RELEASE, mContext.getString(R.string.app_name), Utils.getBuildVersion(mContext));

        // Custom field ids 1 and 2 carry the device line and the full report; these ids must match
        // fields defined in the Zendesk account.
        CustomField deviceCustomField = new CustomField(1L, deviceInfo);
        CustomField errorCustomField = new CustomField(2L, errorReport);

        UiConfig config = RequestActivity.builder()
                .withTags(mTags)
                .withRequestSubject(mSubject)
                .withCustomFields(Arrays.asList(deviceCustomField, errorCustomField))
                .config();

        RequestListActivity.builder()
                .show(mContext, config);
    }

    /**
     * Needs ProfileManager to hold a profile, since the nickname is read without a null check.
     */
    private void initZendesk() {
        String username = ProfileManager.get().getProfile().getNickname();
        ProfileManager profileManager = ProfileManager.get();
        SocialProfile socialProfile = SocialManager.instance().getProfile();
        String email = "";
        // A linked social profile's email takes precedence; the stored profile email is used only
        // when there is no social profile, and otherwise the email stays empty.
        if (socialProfile != null) {
            email = socialProfile.getEmail();
        } else if (profileManager.getProfile().getEmail() != null) {
            email = profileManager.getProfile().getEmail();
        }

        Identity identity = new AnonymousIdentity
                .Builder()
                .withEmailIdentifier(email)
                .withNameIdentifier(username)
                .build();

        Zendesk.INSTANCE.setIdentity(identity);

        mAdditionalInfo = getAdditionalInfo();
        mSubject = getSubject();
    }

    private String getAdditionalInfo() {
        String deviceInfo = String.format(mContext.getString(R.string.device_info), Build.BRAND, Build.MODEL);
        return String.format(mContext.getString(R.string.error_report_info), deviceInfo, Build.VERSION.RELEASE, mContext.getString(R.string.app_name), Utils.getBuildVersion(mContext));
    }

    private String getSubject() {
        // Locale.US makes formatting independent of the device locale; a user id of 42 gives
        // "SelmeVex Support | TJ42".
        return String.format(Locale.US, "SelmeVex Support | TJ%s", ProfileManager.get().getUserId());
    }
}
