/*
 * The main settings hub, where each row opens a sub-screen, profile editing, tips, a rating or
 * translation dialog, or a share sheet. initViews wires the rows, hides the rate row once
 * Preferences records the RATED state, and fills the build and user ID labels. onClick routes by
 * view ID. The share row shows a wait dialog while ServiceManager fetches a message and link, then
 * builds a text/plain send intent from them.
 */
package com.selmevex.ui.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.EditMyProfileActivity;
import com.selmevex.ui.activities.TipsActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.Constants;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

  private View progress;
  /**
   * These hold the last share message and link from the server; they are set inside the share
   * callback.
   */
  private String message;
  private String link;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    setUpActionBar();
  }

  private void setUpActionBar() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View titleView = inflater.inflate(R.layout.action_bar_view, null);
    TextView title = (TextView) titleView.findViewById(R.id.actionbar_text);
    title.setText(getString(R.string.settings));
    titleView.findViewById(R.id.actionbar_image).setVisibility(View.INVISIBLE);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setCustomView(titleView);
  }

  private void initViews() {
    findViewById(R.id.tj_sett_edit).setOnClickListener(this);
    findViewById(R.id.tj_sett_general).setOnClickListener(this);
    findViewById(R.id.tj_sett_sync).setOnClickListener(this);
    findViewById(R.id.tj_sett_sound).setOnClickListener(this);
    findViewById(R.id.tj_sett_about).setOnClickListener(this);
    findViewById(R.id.tj_sett_tips).setOnClickListener(this);
    // The rate row stays clickable unless the stored rate state equals RATED, ignoring case. Once
    // rated it is set to GONE, so it takes up no space.
    if(!Preferences.get(this).stringValue(Preferences.Key.RATE_STATE).equalsIgnoreCase(Constants.RATE_STATE.RATED.toString())){
      findViewById(R.id.tj_sett_rate).setOnClickListener(this);
    }
    else{
      findViewById(R.id.tj_sett_rate).setVisibility(View.GONE);
    }
   findViewById(R.id.tj_sett_share).setOnClickListener(this);
    findViewById(R.id.tj_sett_translate).setOnClickListener(this);
    ((TextView)findViewById(R.id.textView_build)).setText(String.format(getString(R.string.build_version), Utils.getBuildVersion(this)));
    ProfileModel user = ProfileManager.get().getProfile();
    // With no loaded profile, the user ID label keeps whatever text the layout gives it.
    if(user!=null){
      ((TextView)findViewById(R.id.textView_userID)).setText(String.format(getString(R.string.setting_user_id), user.getUserid()));
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // This logs on each resume, including each return from a sub-screen opened here.
    TJTracker.get().logScreen("Android Settings page");
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId()==android.R.id.home){
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tj_sett_edit:
        // The profile editor is started for a result with EditMyProfileActivity.REQUEST_CODE,
        // though this class itself has no onActivityResult.
        startActivityForResult(new Intent(this, EditMyProfileActivity.class), EditMyProfileActivity.REQUEST_CODE);
        break;
      case R.id.tj_sett_general:
        startActivity(new Intent(this, SettingsGeneralActivity.class));
        break;
      case R.id.tj_sett_sync:
        startActivity(new Intent(this, SettingSyncProfileActivity.class));
        break;
      case R.id.tj_sett_sound:
        startActivity(new Intent(this, SettingsSoundActivity.class));
        break;
      case R.id.tj_sett_about:
        startActivity(new Intent(this, SettingsAboutActivity.class));
        break;
      case R.id.tj_sett_tips:
        startActivity(new Intent(this, TipsActivity.class));
        break;
      case R.id.tj_sett_rate:
        // The callback hides the rate row right away, whatever result it receives, to match what
        // initViews does on the next launch.
        SharedDialogs.checkRate(this, true, result -> findViewById(R.id.tj_sett_rate).setVisibility(View.GONE));
        break;
      case R.id.tj_sett_translate:
        SharedDialogs.showTranslateDialog(this);
        break;
      case R.id.tj_sett_share:
        // The wait dialog appears before the request and is dismissed at the end of the callback,
        // whether the reply succeeded or parsed or not.
        final MaterialDialog dialog = SharedDialogs.showWaitDialog(this);
        ServiceManager.get().getFBShareMessage((success, response) -> {
          if (success) {
            try {
              JSONObject object = new JSONObject(response);
              // Both "msg" and the link key must be present; otherwise nothing is shared and only
              // the dialog closes.
              if (object.has("msg") && object.has(Constants.KEY_LINK)) {
                message = object.getString("msg");
                link = object.getString(Constants.KEY_LINK);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message and link go on separate lines: a message "Hi" with link "L" becomes
                // "Hi\nL".
                sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + link);
                sendIntent.setType("text/plain");
                // createChooser always shows the app picker, titled with share_selmevex_to,
                // instead of opening a default share target.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_selmevex_to)));
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
          if (dialog != null) dialog.dismiss();
        });
        break;
    }
    // This runs after every branch, so each started screen opens with the slide animation.
    overridePendingTransition(R.anim.slide_from_right,R.anim.to_left);
  }


  public static void start(Context context) {
    context.startActivity(new Intent(context, SettingsActivity.class));
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_settings;
  }

  @Override protected boolean shouldShowAd() {return true;}
}
