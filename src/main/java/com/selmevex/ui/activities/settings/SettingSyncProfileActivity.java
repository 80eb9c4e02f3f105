/*
 * A menu screen where the user picks sending a profile sync, receiving one, or cancelling.
 * onCreate attaches click handling to the three buttons and then builds a custom action bar title.
 * onClick routes each press: both sync choices open SettingsSendReceiveProfileActivity with the
 * boolean extra "rfc" (true for the send button, false for the receive button), and cancel closes
 * this screen.
 */
package com.selmevex.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity;

public class SettingSyncProfileActivity extends BaseActivity implements View.OnClickListener {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    setUpActionBar();
  }

  private void setUpActionBar() {
    LayoutInflater inflater = LayoutInflater.from(this);
    View titleView = inflater.inflate(R.layout.action_bar_view, null);
    TextView title = (TextView) titleView.findViewById(R.id.actionbar_text);
    title.setText(getString(R.string.sync_profile));
    titleView.findViewById(R.id.actionbar_image).setVisibility(View.INVISIBLE);
    // The up arrow enabled here is handled in onOptionsItemSelected under android.R.id.home.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setCustomView(titleView);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow finishes this screen, and the item is still passed on to super.
    if(item.getItemId()==android.R.id.home){
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  private void initView() {
    findViewById(R.id.sendProf).setOnClickListener(this);
    findViewById(R.id.recProf).setOnClickListener(this);
    findViewById(R.id.canc).setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sendProf:
        startActivity(new Intent(this, SettingsSendReceiveProfileActivity.class).putExtra("rfc", true));
        // The slide animation is applied right after startActivity so that it replaces the default
        // transition into the sync screen.
        overridePendingTransition(R.anim.slide_from_right,R.anim.to_left);
        break;
      case R.id.recProf:
        startActivity(
            new Intent(this, SettingsSendReceiveProfileActivity.class).putExtra("rfc", false));
        overridePendingTransition(R.anim.slide_from_right,R.anim.to_left);
        break;
      case R.id.canc:
        finish();
        break;
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_sync_profile;
  }

  @Override protected boolean shouldShowAd() {
    return true;
  }
}
