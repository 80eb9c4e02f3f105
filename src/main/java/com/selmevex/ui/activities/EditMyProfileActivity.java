package com.selmevex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.ObservableScrollView;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.ui.fragments.UploadPhotoFragment;
import com.selmevex.utils.Constants;
import com.selmevex.utils.EditProfileClickHelper;
import com.selmevex.utils.Utils;

/**
 * Edits the user's own profile and photos. Each row opens EditProfileClickHelper's dialog and
 * shows the value once the server took it; the photo opens UploadPhotoFragment over this screen;
 * delete and deactivate ask for a reason, then go back to the start. RESULT_OK tells the caller
 * that the profile changed.
 */
public class EditMyProfileActivity extends BaseActivity implements EditProfileClickHelper.EditProfileResultListener {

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

    private EditProfileClickHelper clickHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickHelper = new EditProfileClickHelper(this, this);
        setUpToolbar();
        mSettingsAbout.setTitle(getString(R.string.about_me));
        mSettingsAbout.initStyleForAboutField();
        mSettingsGender.setTitle(getString(R.string.gender));
        mSettingsSeeking.setTitle(getString(R.string.seeking));
        mSettingsDob.setTitle(getString(R.string.my_birthday));
        mSettingsLooking.setTitle(getString(R.string.looking_for));
        mSettingsRelationship.setTitle(getString(R.string.relationship_status));
        mSettingsHeight.setTitle(getString(R.string.height));
        mSettingsWeight.setTitle(getString(R.string.body_type));
        mSettingsEthnicity.setTitle(getString(R.string.ethnicity));
        mSettingsSocial.setTitle(getString(R.string.social_link));
        showProfile();
        // Back from the photos: the toolbar is this screen's again, and the main photo may have
        // changed.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setUpToolbar();
                showProfile();
            }
        });
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_edit_my_profile;
    }

    private void setUpToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.edit_profile);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Also reached from UploadPhotoFragment's toolbar, where Back closes the photos.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the cached profile. List fields hold the server's text, or the value sent after an
     * edit here, which the value lists turn back into text.
     */
    private void showProfile() {
        ProfileManager manager = ProfileManager.get();
        ProfileModel me = manager.getProfile();
        tvUserNickname.setText(shown(me.getNickname()));
        tvUserHeadline.setText(shown(me.getHeadLine()));
        mSettingsAbout.setText(shown(me.getBio()));
        mSettingsGender.setText(shown(me.getGender()));
        mSettingsSeeking.setText(listText(manager.getSeekingValuesForKey(me.getSeeking()), me.getSeeking()));
        mSettingsDob.setText(shown(me.getDob()));
        mSettingsLooking.setText(listText(manager.getLookingValuesForKey(me.getLooking()), me.getLooking()));
        mSettingsRelationship.setText(listText(manager.getRelationsValuesForKey(me.getRelationship()), me.getRelationship()));
        mSettingsHeight.setText(listText(manager.getHeightValuesForKey(me.getHeight()), me.getHeight()));
        mSettingsWeight.setText(listText(manager.getWeightValuesForKey(me.getWeight()), me.getWeight()));
        mSettingsEthnicity.setText(listText(manager.getEthValuesForKey(me.getEthnicity()), me.getEthnicity()));
        String soc = shown(me.getSoc());
        mSettingsSocial.setText(soc.contains("||") && !soc.startsWith("(null)") ? soc.substring(soc.indexOf("||") + 2) : "");
        for (SettingsProfileItemLayout row : new SettingsProfileItemLayout[]{mSettingsAbout, mSettingsGender,
                mSettingsSeeking, mSettingsDob, mSettingsLooking, mSettingsRelationship, mSettingsHeight,
                mSettingsWeight, mSettingsEthnicity, mSettingsSocial}) {
            row.setHint(getString(R.string.not_set));
        }
        if (Utils.isValidPhoto(me)) {
            Glide.with(this).load(me.getThumb()).into(ivProfilePhoto);
            ivProfilePhotoAdd.setVisibility(View.GONE);
        } else {
            removePhotos();
        }
    }

    /**
     * "" for a field the user left empty ("na").
     */
    private static String shown(String value) {
        return TextUtils.isEmpty(value) || "na".equalsIgnoreCase(value) ? "" : value;
    }

    private static String listText(String text, String value) {
        return TextUtils.isEmpty(text) ? shown(value) : text;
    }

    void onClick(View view) {
        ProfileManager manager = ProfileManager.get();
        ProfileModel me = manager.getProfile();
        switch (view.getId()) {
            case R.id.iv_profile_photo:
            case R.id.iv_profile_photo_add:
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                        .add(android.R.id.content, new UploadPhotoFragment(), UploadPhotoFragment.TAG)
                        .addToBackStack(UploadPhotoFragment.TAG)
                        .commit();
                break;
            case R.id.tj_user_nickname_label:
                clickHelper.pickTextDialog("nickname", shown(me.getNickname()), 1);
                break;
            case R.id.tj_user_headline_label:
                clickHelper.pickTextDialog("headline", shown(me.getHeadLine()), 2);
                break;
            case R.id.item_settings_about:
                clickHelper.pickTextDialog("bio", shown(me.getBio()), 5);
                break;
            case R.id.item_settings_gender:
                clickHelper.pickGender();
                break;
            case R.id.item_settings_seeking:
                clickHelper.pickFromListDialog("seeking", manager.getGenderValues());
                break;
            case R.id.item_settings_looking:
                clickHelper.pickFromListDialog(ProfileManager.KEY_LOOKING_FOR, manager.getLookingForValues());
                break;
            case R.id.item_settings_relationship:
                clickHelper.pickFromListDialog(ProfileManager.KEY_RELATIONSHIP, manager.getRelationshipValues());
                break;
            case R.id.item_settings_height:
                clickHelper.pickFromListDialog(ProfileManager.KEY_HEIGHT, manager.getHeightValues());
                break;
            case R.id.item_settings_weight:
                clickHelper.pickFromListDialog(ProfileManager.KEY_WEIGTH, manager.getWeightValues());
                break;
            case R.id.item_settings_ethnicity:
                clickHelper.pickFromListDialog(ProfileManager.KEY_ETHNICITY, manager.getEthnicityValues());
                break;
            case R.id.item_settings_social:
                clickHelper.pickSocialLinks();
                break;
            case R.id.tv_delete_profile:
                clickHelper.pickReasonDialog(true);
                break;
            case R.id.tv_deactivate_profile:
                clickHelper.pickReasonDialog(false);
                break;
            default:
                // The date of birth is set in the sign-up wizard; languages and children have no
                // field in the profile.
                break;
        }
    }

    /**
     * The user has no photo (left): the placeholder and the add sign.
     */
    public void removePhotos() {
        ivProfilePhoto.setImageResource(R.drawable.no_profile_photo);
        ivProfilePhotoAdd.setVisibility(View.VISIBLE);
    }

    @Override public void onEditFinished(boolean isCompleted, String message) {
        Utils.showCompletionMessage(this, isCompleted, message, Constants.KEY_MSG);
        if (isCompleted) {
            setResult(RESULT_OK);
            showProfile();
        }
    }

    /**
     * After a delete or deactivation the app starts again from the launcher, which signs this
     * device in anew.
     */
    @Override public void onDeleteFinished(boolean isSuccess, String message) {
        if (!isSuccess) {
            Utils.showTextCrouton(this, message);
            return;
        }
        startActivity(new Intent(this, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
