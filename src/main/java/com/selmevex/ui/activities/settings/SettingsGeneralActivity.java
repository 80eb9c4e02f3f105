/*
 * Implements the general settings screen. The hi-res photo option is kept in local Preferences,
 * while the show-distance flag and the measurement unit are sent to the server and mirrored in the
 * cached profile from ProfileManager. onCreate fills the widgets through settingUpUserInfo, and
 * taps arrive at onClick. Risky actions (hi-res toggle, unblock everyone, clear all chats) first
 * go through a confirmation dialog whose OK button runs the matching listener field. Profile
 * changes pass through setProfileValue, whose server callback updates the cache and calls
 * settingUpUserInfo again, so the widgets always show the cached profile.
 */
package com.selmevex.ui.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.async.AsyncCursorLoading;
import com.selmevex.async.interfaces.CursorLoadListener;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives check changes from cbDistance. The click handler covers the rows around the boxes.
 */
public class SettingsGeneralActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.toolbar_settings)
    Toolbar mToolbar;

    @BindView(R.id.cb_settings_hires)
    CheckBox cbHiRes;

    @BindView(R.id.cb_settings_show_distance)
    CheckBox cbDistance;

    @BindView(R.id.item_settings_measure)
    SettingsProfileItemLayout mItemSettingsMeasure;


    /**
     * Returning true asks BaseActivity to show an ad on this screen.
     */
    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_general;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity.onCreate has bound the views: binding again would load new banner
        // animations without their listeners, and no new-message banner would show here.

        cbDistance.setOnCheckedChangeListener(this);
        // The action bar is set up before the values are filled in. Filling them in runs
        // onCheckedChanged, because the distance listener is already attached, but the box then
        // matches the cached profile, so no request is sent.
        setUpActionBar();
        settingUpUserInfo();

    }

    /**
     * Puts a custom title view in the toolbar-backed action bar, together with an up arrow.
     */
    private void setUpActionBar() {
        setSupportActionBar(mToolbar);

        LayoutInflater inflator = LayoutInflater.from(this);
        final View view = inflator.inflate(R.layout.action_bar_view, null);

        TextView heading = ButterKnife.findById(view, R.id.actionbar_text);
        heading.setText(getString(R.string.general));

        View ivOption = ButterKnife.findById(view, R.id.actionbar_image);
        // INVISIBLE hides the option image but keeps its space, so the heading stays where it is.
        ivOption.setVisibility(View.INVISIBLE);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
    }


    /**
     * Copies the cached profile's unit and distance flag, and the stored hi-res preference, into
     * the widgets. It runs at start and after every profile request, so it is the one place that
     * lines the UI up with saved state.
     */
    private void settingUpUserInfo() {


        mItemSettingsMeasure.setData(getString(R.string.measurement_units), ProfileManager.get().getProfile().getDiset());
        cbHiRes.setChecked(Preferences.get(this).boolValue(Preferences.Key.HI_RES_PHOTO_SETTINGS));
        cbDistance.setChecked(ProfileManager.get().getProfile().isShow_dis());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen. The call still goes to super afterwards.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * This also fires when settingUpUserInfo calls setChecked. Comparing with the cached flag
     * keeps those calls from sending a request, so only a real change sends "dis", and the box is
     * passed so it can't be clicked while the request is pending.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_settings_show_distance:
                if (isChecked != ProfileManager.get().getProfile().isShow_dis())
                    setProfileValue("dis", isChecked ? "1" : "0", buttonView);
                break;
        }

    }

    @OnClick({R.id.tj_setting_hires, R.id.tj_sett_general_blocked_users, R.id.tj_sett_general_unblock,
            R.id.tj_sett_general_clear_all, R.id.tj_setting_show_distance, R.id.item_settings_measure
    })
    public void onClick(View v) {
        switch (v.getId()) {
            // The message depends on the current box. A checked box shows the hi_res_off text, an
            // unchecked one the hi_res_mess text.
            case R.id.tj_setting_hires:
                showSettingsDialog(getString(R.string.hi_res), cbHiRes.isChecked() ?
                        (getResources().getString(R.string.hi_res_off)) :
                        (getResources().getString(R.string.hi_res_mess)), hiResListener);
                break;
            case R.id.tj_sett_general_blocked_users:
                startActivity(new Intent(this, SettingsBlockedUsersActivity.class));
                break;
            case R.id.tj_sett_general_unblock:
                showSettingsDialog(getResources().getString(R.string.unblock_everyone),
                        getResources().getString(R.string.unblock_mess), unblockListener);
                break;
            case R.id.tj_sett_general_clear_all:
                showSettingsDialog(getResources().getString(R.string.clear_all_chats),
                        getResources().getString(R.string.clear_all_chats_mess), clearChatsListener);
                break;
            // A tap on the row asks for the opposite of the current box but does not flip the box.
            // For example, box checked and cached true gives shouldShow false, which differs from
            // true, so "dis"="0" is sent, and the box changes only when settingUpUserInfo runs
            // after the reply.
            case R.id.tj_setting_show_distance:
                boolean shouldShow = !cbDistance.isChecked();
                if (shouldShow != ProfileManager.get().getProfile().isShow_dis())
                    setProfileValue("dis", shouldShow ? "1" : "0", cbDistance);

                break;

            case R.id.item_settings_measure:
                pickFromListDialog("diset", getMeasurementValues());
                break;

        }
    }

    /**
     * Shows a two-button dialog. OK runs the given listener, and Cancel only dismisses.
     */
    private void showSettingsDialog(String title, String message, final DialogInterface.OnClickListener listener) {
        final AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            if (dialog != null)
                dialog.dismiss();
        });
        builder.show();
    }

    private DialogInterface.OnClickListener resTipListener = (dialog, which) -> {

        Preferences.put(SettingsGeneralActivity.this).boolValue(Preferences.Key.SHOW_TIPS, true);

    };

    /**
     * Resets the application's Preferences, then loads a cursor in the background with the
     * smooth_bar view. For each row it removes the "sender" user from GridUsersManager and closes
     * the cursor in finally. clearHistory runs after the loop, and also when the cursor is null.
     */
    private DialogInterface.OnClickListener clearChatsListener = (dialog, which) -> {
        Preferences.reset(getApplication());

        AsyncCursorLoading.load(findViewById(R.id.smooth_bar), new CursorLoadListener() {
            @Override
            public void onLoadComplete(Cursor cursor) {

                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String username = cursor.getString(cursor.getColumnIndex("sender"));
                            GridUsersManager.getInstance().removeUserData(username);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                ChatDataBaseHelper.getInstance().clearHistory();

            }
        }).executeParallel(125);
    };

    /**
     * Flips the box and then stores its new state, so the preference always matches the box. An
     * unchecked box becomes checked and true is stored.
     */
    private DialogInterface.OnClickListener hiResListener = (dialog, which) -> {
        cbHiRes.setChecked(!cbHiRes.isChecked());
        Preferences.put(SettingsGeneralActivity.this).boolValue(Preferences.Key.HI_RES_PHOTO_SETTINGS, cbHiRes.isChecked());
    };

    /**
     * Only a successful unblock clears the local users table and tells the user. If the error text
     * contains "msg", it is passed to showCompletionMessage under that key; otherwise the generic
     * unbl_evr text is shown.
     */
    private DialogInterface.OnClickListener unblockListener = (dialog, which) -> ServiceManager.get().unblockEveryone((successful, error) -> {
        if (successful) {

            UsersDataBaseHelper.getInstance().clearUsers();

            if (error != null && error.contains("msg"))
                Utils.showCompletionMessage(SettingsGeneralActivity.this, successful, error, "msg");
            else
                Utils.showTextCrouton(SettingsGeneralActivity.this, getString(R.string.unbl_evr));
        }
    });

    /**
     * Gives the two unit choices, km then mi. For each one the displayed text and the value sent
     * to the server are the same localized string.
     */
    private List<ProfileValueModel> getMeasurementValues() {
        List<ProfileValueModel> list = new ArrayList<>();

        ProfileValueModel model = new ProfileValueModel();
        model.setTxt(getString(R.string.km));
        model.setValue(getString(R.string.km));
        list.add(model);

        model = new ProfileValueModel();
        model.setTxt(getString(R.string.mi));
        model.setValue(getString(R.string.mi));
        list.add(model);

        return list;
    }

    /**
     * Builds the list labels from getTxt. When source is null or empty, items stays null and no
     * dialog appears.
     */
    private void pickFromListDialog(String key, final List<ProfileValueModel> source) {
        CharSequence[] items = null;
        if (source != null && source.size() > 0) {
            items = new CharSequence[source.size()];

            for (int i = 0; i < source.size(); i++) {
                ProfileValueModel sprofileValueModel = source.get(i);

                items[i] = sprofileValueModel.getTxt();
            }
        }

        if (items != null) {
            final String keyReq = key;
            new MaterialDialog.Builder(this)
                    .contentColorRes(R.color.dark_background)
                    .items(items)
                    .itemsCallback((dialog, view, which, text) -> {
                        // The index of the picked row maps straight back into source, so the
                        // labels and the values must keep the same order.
                        setProfileValue(keyReq, source.get(which).getValue());
                    })
                    .show();
        }
    }


    /**
     * No view is disabled for list picks.
     */
    private void setProfileValue(String key, String value) {
        setProfileValue(key, value, null);
    }

    /**
     * The given view can't be clicked while the request runs and is enabled again in the callback,
     * whatever the outcome.
     */
    private void setProfileValue(final String key, final String value, final View v) {

        if (v != null)
            v.setClickable(false);

        ServiceManager.get().setProfileValue(key, value, (successful, error) -> {

            if (v != null)
                v.setClickable(true);

            if (successful) {
                // RESULT_OK tells the activity that started this one that the profile changed.
                setResult(RESULT_OK);

                // The cache is updated before settingUpUserInfo, so the new setChecked matches the
                // cache and onCheckedChanged sends no second request.
                ProfileManager.get().getProfile().updateValue(key, value);
                settingUpUserInfo();
            } else {
                // Puts the boxes back to the cached values.
                settingUpUserInfo();
            }

            // The result message is shown on success and on failure alike, using the "res" key.
            Utils.showCompletionMessage(SettingsGeneralActivity.this, successful, error, "res");

        });

    }

}
