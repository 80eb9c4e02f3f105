package com.selmevex.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.ObservableScrollView;
import com.selmevex.ui.custom.SettingsProfileItemLayout;

/**
 * Edits the user's own profile and photos.
 */
public class EditMyProfileActivity extends BaseActivity {

    public static final int REQUEST_CODE = 1212;

    Toolbar mToolbar;
    ImageView ivProfilePhoto;
    ImageView ivProfilePhotoAdd;
    TextView tvUserNickname;
    TextView tvUserHeadline;
    SettingsProfileItemLayout mSettingsAbout;
    SettingsProfileItemLayout mSettingsSeeking;
    SettingsProfileItemLayout mSettingsGender;
    SettingsProfileItemLayout mSettingsDob;
    SettingsProfileItemLayout mSettingsWeight;
    SettingsProfileItemLayout mSettingsHeight;
    SettingsProfileItemLayout mSettingsEthnicity;
    SettingsProfileItemLayout mSettingsRelationship;
    SettingsProfileItemLayout mSettingsLooking;
    SettingsProfileItemLayout mSettingsLanguages;
    SettingsProfileItemLayout mSettingsOffspring;
    SettingsProfileItemLayout mSettingsSocial;
    TextView tvDeleteProfile;
    TextView tvDeactivateProfile;
    ObservableScrollView mScrolledView;
    LinearLayout mMainInfoLayout;

    @Override protected int getLayoutId() {
        return 0;
    }

    void onClick(View view) {}

    public void removePhotos() {}
}
