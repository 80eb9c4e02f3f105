/*
 * Shows five sound-related check boxes, keeps each in step with a boolean in Preferences, and
 * offers a row that opens the system sound settings. onCreate sets up the action bar, attaches
 * this activity as the checked-change listener and then loads the stored values into the boxes. A
 * user can change a value by tapping the box itself, handled in onCheckedChanged, or by tapping
 * its surrounding row, handled in onClick. The mute box gates the other four: while it is checked
 * they are disabled and their row taps do nothing. Both paths write the new state straight into
 * Preferences.
 */
package com.selmevex.ui.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmevex.R;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

/**
 * Acts as the single OnCheckedChangeListener for all five boxes and tells them apart by view id.
 */
public class SettingsSoundActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each check box is paired with a LinearLayout row whose tap toggles it; those row ids are the
     * ones routed to onClick.
     */
    @BindView(R.id.cb_settings_sound_mute)
    CheckBox mCbSettingsSoundMute;
    @BindView(R.id.tj_settings_sound_mute)
    LinearLayout mTjSettingsSoundMute;
    @BindView(R.id.cb_settings_sound_message)
    CheckBox mCbSettingsSoundMessage;
    @BindView(R.id.tj_settings_sound_message)
    LinearLayout mTjSettingsSoundMessage;
    @BindView(R.id.cb_settings_sound_text)
    CheckBox mCbSettingsSoundText;
    @BindView(R.id.tj_settings_sound_text)
    LinearLayout mTjSettingsSoundText;
    @BindView(R.id.cb_settings_sound_location)
    CheckBox mCbSettingsSoundLocation;
    @BindView(R.id.tj_settings_sound_location)
    LinearLayout mTjSettingsSoundLocation;
    @BindView(R.id.cb_settings_sound_location_receive)
    CheckBox mCbSettingsSoundLocationReceive;
    @BindView(R.id.tj_settings_sound_location_receive)
    LinearLayout mTjSettingsSoundLocationReceive;
    /**
     * Row with no check box: its tap opens the system sound settings instead of toggling a value.
     */
    @BindView(R.id.tj_settings_choose_sound)
    LinearLayout mTjSettingsChooseSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity.onCreate has bound the views: binding again would load new banner
        // animations without their listeners, and no new-message banner would show here.

        setUpActionBar();
        // Listeners are attached before updateView, so any box whose stored value differs from its
        // current state fires onCheckedChanged, which writes the same value back and, for mute,
        // sets the enabled state of the other four boxes.
        setListeners();
        updateView();
    }

    private void setUpActionBar() {
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the view is then installed as the custom action bar view.
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_view, null);
        ((TextView) customActionBar.findViewById(R.id.actionbar_text)).
                setText(getString(R.string.sounds));
        // INVISIBLE keeps the image's space in the layout, unlike GONE.
        customActionBar.findViewById(R.id.actionbar_image).setVisibility(View.INVISIBLE);
        // A null support action bar would throw here, so the activity needs a theme that provides
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customActionBar);
    }

    private void updateView() {
        // Only the new-message box has an explicit default of true when its key is absent; the
        // other four use the one-argument boolValue.
        mCbSettingsSoundMessage.setChecked(
                Preferences.get(this).boolValue(Preferences.Key.NEW_MESSAGE_SETTINGS, true)
        );
        mCbSettingsSoundText.setChecked(
                Preferences.get(this).boolValue(Preferences.Key.REC_MES_SETTINGS)
        );
        mCbSettingsSoundLocation.setChecked(
                Preferences.get(this).boolValue(Preferences.Key.SEND_LOCATION_SETTINGS)
        );
        mCbSettingsSoundLocationReceive.setChecked(
                Preferences.get(this).boolValue(Preferences.Key.REC_LOC_SETTINGS)
        );
        mCbSettingsSoundMute.setChecked(
                Preferences.get(this).boolValue(Preferences.Key.MUTE_SETTINGS)
        );
    }

    private void setListeners() {
        mCbSettingsSoundMute.setOnCheckedChangeListener(this);
        mCbSettingsSoundMessage.setOnCheckedChangeListener(this);
        mCbSettingsSoundLocationReceive.setOnCheckedChangeListener(this);
        mCbSettingsSoundLocation.setOnCheckedChangeListener(this);
        mCbSettingsSoundText.setOnCheckedChangeListener(this);
    }

    /**
     * Detaches the listeners so that setChecked calls made while handling one change do not
     * re-enter onCheckedChanged.
     */
    private void removeListeners() {
        mCbSettingsSoundMute.setOnCheckedChangeListener(null);
        mCbSettingsSoundMessage.setOnCheckedChangeListener(null);
        mCbSettingsSoundLocationReceive.setOnCheckedChangeListener(null);
        mCbSettingsSoundLocation.setOnCheckedChangeListener(null);
        mCbSettingsSoundText.setOnCheckedChangeListener(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_settings;
    }

    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() closes the screen, and the item is still passed on to the superclass
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        // Listeners stay removed for the whole switch so that setChecked on the mute box below
        // does not call back into this method; setListeners at the end restores them.
        removeListeners();
        switch (id) {
            case R.id.cb_settings_sound_mute:
                mCbSettingsSoundMute.setChecked(isChecked);
                // Checking mute leaves message, text, location and location-receive greyed out;
                // unchecking re-enables them. Their stored values are left as they were.
                mCbSettingsSoundMessage.setEnabled(!isChecked);
                mCbSettingsSoundText.setEnabled(!isChecked);
                mCbSettingsSoundLocation.setEnabled(!isChecked);
                mCbSettingsSoundLocationReceive.setEnabled(!isChecked);

                Preferences.put(this).boolValue(Preferences.Key.MUTE_SETTINGS, isChecked);
                break;
            case R.id.cb_settings_sound_message:
                Preferences.put(this).boolValue(Preferences.Key.NEW_MESSAGE_SETTINGS, isChecked);
                break;
            case R.id.cb_settings_sound_location_receive:
                Preferences.put(this).boolValue(Preferences.Key.REC_LOC_SETTINGS, isChecked);
                break;
            case R.id.cb_settings_sound_location:
                Preferences.put(this).boolValue(Preferences.Key.SEND_LOCATION_SETTINGS, isChecked);
                break;
            case R.id.cb_settings_sound_text:
                Preferences.put(this).boolValue(Preferences.Key.REC_MES_SETTINGS, isChecked);
                break;
        }
        setListeners();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        }
    }


    /**
     * Row taps: every row except choose-sound flips its check box and stores the result.
     */
    @OnClick({R.id.tj_settings_choose_sound, R.id.tj_settings_sound_location, R.id.tj_settings_sound_location_receive,
            R.id.tj_settings_sound_message, R.id.tj_settings_sound_text, R.id.tj_settings_sound_mute})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tj_settings_choose_sound:
                final Intent settingsChooseSoundIntent = new Intent();
                // Explicit component in the system Settings app, started with startActivity rather
                // than startActivityForResult, so onActivityResult receives nothing from it.
                settingsChooseSoundIntent.setClassName("com.android.settings", "com.android.settings.SoundSettings");
                settingsChooseSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                settingsChooseSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Default notification sound");

                try {
                    startActivity(settingsChooseSoundIntent);
                } catch (Exception exc) {
                    Utils.showTextCrouton(this, getResources().getString(R.string.problem));
                }
                break;
            case R.id.tj_settings_sound_location:
                // Boxes are disabled only by the mute paths in this class; a tap on a disabled
                // box's row changes nothing.
                if (!mCbSettingsSoundLocation.isEnabled()) break;
                // With listeners attached, this setChecked also runs onCheckedChanged, which
                // stores the same key, so the put below writes the same value a second time.
                mCbSettingsSoundLocation.setChecked(!mCbSettingsSoundLocation.isChecked());
                Preferences.put(this).boolValue(Preferences.Key.SEND_LOCATION_SETTINGS, mCbSettingsSoundLocation.isChecked());
                break;
            case R.id.tj_settings_sound_location_receive:
                if (!mCbSettingsSoundLocationReceive.isEnabled()) break;
                mCbSettingsSoundLocationReceive.setChecked(!mCbSettingsSoundLocationReceive.isChecked());
                Preferences.put(this).boolValue(Preferences.Key.REC_LOC_SETTINGS, mCbSettingsSoundLocationReceive.isChecked());
                break;
            case R.id.tj_settings_sound_message:
                if (!mCbSettingsSoundMessage.isEnabled()) break;
                mCbSettingsSoundMessage.setChecked(!mCbSettingsSoundMessage.isChecked());
                Preferences.put(this).boolValue(Preferences.Key.NEW_MESSAGE_SETTINGS, mCbSettingsSoundMessage.isChecked());
                break;
            case R.id.tj_settings_sound_mute:
                // The mute row has no enabled check and mirrors the mute branch of
                // onCheckedChanged; for example, from unchecked, soundMuteChecked is true and the
                // four other boxes become disabled.
                final boolean soundMuteChecked = !mCbSettingsSoundMute.isChecked();
                mCbSettingsSoundMute.setChecked(soundMuteChecked);
                mCbSettingsSoundMessage.setEnabled(!soundMuteChecked);
                mCbSettingsSoundText.setEnabled(!soundMuteChecked);
                mCbSettingsSoundLocation.setEnabled(!soundMuteChecked);
                mCbSettingsSoundLocationReceive.setEnabled(!soundMuteChecked);

                Preferences.put(this).boolValue(Preferences.Key.MUTE_SETTINGS, soundMuteChecked);
                break;
            case R.id.tj_settings_sound_text:
                if (!mCbSettingsSoundText.isEnabled()) break;
                mCbSettingsSoundText.setChecked(!mCbSettingsSoundText.isChecked());
                Preferences.put(this).boolValue(Preferences.Key.REC_MES_SETTINGS, mCbSettingsSoundText.isChecked());
                break;
        }
    }
}
