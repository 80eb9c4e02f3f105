/*
 * Shows a named text page loaded through ServiceManager and can act as an acceptance gate. With a
 * "key" extra, the title follows that key and the agree area is hidden; without extras, the terms
 * text loads and the agree area stays visible. Tapping agree needs WRITE_EXTERNAL_STORAGE; once it
 * is granted, finishWithResultOK stores three preference flags and returns RESULT_OK. The back
 * button returns RESULT_CANCELED, and the text reloads on every onResume.
 */
package com.selmevex.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevex.R;
import com.selmevex.managers.ServiceManager;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.TJTracker;

public class TermsActivity extends AppCompatActivity implements View.OnClickListener {

    static final int REQUEST_CODE = 129;
    private TextView privacyText;
    private ProgressBar privacyProgress;


    @Override
    protected void onStart() {
        super.onStart();
        // Logs the screen to TJTracker on every start, including returns from other screens.
        TJTracker.get().logScreen("Android Terms page");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so title and text are fetched again, for example after returning
        // from a permission dialog.
        loadSelmevexText();
    }

    private void initViews() {
        privacyText = findViewById(R.id.tj_text_terms);
        privacyProgress = findViewById(R.id.tj_terms_progress);
        // The agree text is the only view wired to this activity's onClick.
        findViewById(R.id.tj_agree_text).setOnClickListener(this);

    }

    /**
     * No toolbar is set here, so this configures whatever support action bar the activity already
     * has, without an up button.
     */
    private void setUpActionBar(int titleId) {

        LayoutInflater mInflater = LayoutInflater.from(this);

        //override default view in action bar
        View mCustomView = mInflater.inflate(R.layout.action_bar_view, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.actionbar_text);
        mTitleTextView.setText(getString(titleId));
        View mImageView = mCustomView.findViewById(R.id.actionbar_image);
        mImageView.setVisibility(View.INVISIBLE);

        // Show the custom action bar view together with the home button.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(mCustomView);

    }

    private void loadSelmevexText() {
        // For example, key "privacy" sets the privacy title and loads "privacy", key "terms" sets
        // the terms title, and an empty key returns with nothing loaded and the spinner still
        // showing.
        if (getIntent().getExtras() != null) {
            String name = getIntent().getExtras().getString("key");
            if (TextUtils.isEmpty(name))
                return;
            if (name.equals("terms")){
                setUpActionBar(R.string.title_activity_terms);} else {
                setUpActionBar(R.string.title_activity_privacy);
            }
            findViewById(R.id.tj_agree_Lt).setVisibility(View.GONE);
            // On failure the callback does nothing, so the spinner keeps showing.
            ServiceManager.get().loadTextWithName(name, (succeeded, text) -> {
                if (succeeded) {
                    privacyText.setText(Html.fromHtml(text));
                    privacyProgress.setVisibility(View.GONE);
                }
            });
        } else {
            // With no extras this is the acceptance flow, so the agree area is left visible.
            setUpActionBar(R.string.title_activity_terms);
            ServiceManager.get().loadTextWithName("terms", (succeeded, text) -> {
                if (succeeded) {
                    privacyText.setText(Html.fromHtml(text));
                    privacyProgress.setVisibility(View.GONE);
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        // Already granted means finishing at once. Otherwise the permission is requested with code
        // 113 only when Android says to show a rationale; on a first ask that check is false, so
        // the need-permission dialog appears instead.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        113);
            } else {
                SharedDialogs.showNeedPermission(this, R.string.need_sd_permission, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            finishWithResultOK();
        }
    }

    private void finishWithResultOK() {
        // The three flags are stored before the result is set and the screen closes.
        Preferences.put(this).boolValue(Preferences.Key.TIP_SETTINGS, true);
        Preferences.put(this).boolValue(Preferences.Key.HI_RES_PHOTO_SETTINGS, true);
        Preferences.put(this).boolValue(Preferences.Key.TERMS_ACCEPTED, true);
        setResult(Activity.RESULT_OK);
        finish();
        // Applies the slide animations to this closing transition.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_to_bottom);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The caller receives RESULT_CANCELED, unlike the agree path, which returns RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes 113 and 112 share the same handling; an empty result array from a cancelled
        // request counts as a denial, which shows a toast and the need-permission dialog again.
        switch (requestCode) {
            case 113:
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finishWithResultOK();
                } else {
                    Toast.makeText(this, "Location Permission Denied", Toast.LENGTH_SHORT).show();
                    SharedDialogs.showNeedPermission(this, R.string.need_sd_permission, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
