/*
 * An about screen offering support mail, privacy and terms pages, and an invite mail. onCreate
 * reads the cached support code from Preferences before the listeners are attached, so onClick can
 * use it. When no code is cached, a support click asks ServiceManager for one. It saves the code
 * under SUPPORT_CODE and then sends the mail, so a later visit to this screen skips the request.
 * Privacy and terms both open TermsActivity.
 */
package com.selmevex.ui.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.TermsActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAboutActivity extends BaseActivity implements View.OnClickListener {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If nothing is stored this defaults to an empty string, which onClick treats as having no
    // code yet.
    code = Preferences.get(this).stringValue(Preferences.Key.SUPPORT_CODE, "");
    initView();
    setUpActionBar();
  }

  private void setUpActionBar() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View titleView = inflater.inflate(R.layout.action_bar_view, null);
    TextView title = (TextView) titleView.findViewById(R.id.actionbar_text);
    title.setText(getString(R.string.about_tj));
    titleView.findViewById(R.id.actionbar_image).setVisibility(View.INVISIBLE);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setCustomView(titleView);
  }

  private void initView() {
    findViewById(R.id.mail_supp).setOnClickListener(this);
    findViewById(R.id.mail_supp_code).setOnClickListener(this);
    findViewById(R.id.privacy).setOnClickListener(this);
    findViewById(R.id.terms).setOnClickListener(this);
    findViewById(R.id.invite).setOnClickListener(this);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId()==android.R.id.home){
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onResume() {
    super.onResume();
    // This logs on every resume, so returning from the mail app or a terms page logs the screen
    // again.
    TJTracker.get().logScreen("Android About page");
  }

  /**
   * This is the support code read in onCreate; an empty value makes onClick fetch one from the
   * server.
   */
  private String code;

  public static void start(Context context) {
    context.startActivity(new Intent(context, SettingsAboutActivity.class));
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_settings_about;
  }

  @Override protected boolean shouldShowAd() {return true;}

  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.mail_supp:
      // Both support entries fall through to the same cached-or-fetch handling.
      case R.id.mail_supp_code:
        if(!TextUtils.isEmpty(code)){
          Utils.sendMail(SettingsAboutActivity.this, "support@app.example", "", code);
        }
        else{
          ServiceManager.get().getSupportCode(new ResponseHandlerInterface<String>() {
            @Override public void onComplete(Boolean success, String response) {
              if(success){
                try {
                  JSONObject object = new JSONObject(response);
                  String data = object.getString("scode");
                  // The code is saved before the mail is sent, so the next onCreate finds it and
                  // no request is needed.
                  Preferences.put(SettingsAboutActivity.this).stringValue(Preferences.Key.SUPPORT_CODE,data);
                  Utils.sendMail(SettingsAboutActivity.this, "support@app.example", "", data);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          });
        }
        break;
      case R.id.invite:
        // Unlike the support mail, the address argument is empty and both text arguments come from
        // string resources.
        Utils.sendMail(SettingsAboutActivity.this,
                "",
                getString(R.string.mail_text),
                getString(R.string.cool_app));
        break;
      case R.id.privacy:
        // Privacy and terms differ only in the "key" extra passed to TermsActivity.
        startActivity(new Intent(SettingsAboutActivity.this, TermsActivity.class).putExtra("key", "privacy"));
        overridePendingTransition(R.anim.slide_from_right,R.anim.to_left);
        break;
      case R.id.terms:
        startActivity(new Intent(SettingsAboutActivity.this, TermsActivity.class).putExtra("key", "terms"));
        overridePendingTransition(R.anim.slide_from_right,R.anim.to_left);
        break;
    }
  }
}
