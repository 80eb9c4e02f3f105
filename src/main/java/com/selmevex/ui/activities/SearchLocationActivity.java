/*
 * Lets the user choose a country and then a city, each through SearchLocationHelpActivity, and
 * keeps the choice in ProfileManager and Preferences. onCreate fills missing profile values from
 * Preferences, shows them and sets up a custom action bar. Tapping a field opens the helper with a
 * type. requestType records which field asked and is kept through recreation by the saved state,
 * so onActivityResult knows where the returned value goes. The search button returns RESULT_OK
 * only once a country and a city are both set.
 */
package com.selmevex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.fragments.wizard.ImportantInfoFragment;

public class SearchLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of requestType, also sent to the helper as the "tts" extra.
     */
    public static final int TYPE_COUNTRIES = 0;
    public static final int TYPE_CITY = 1;

    /**
     * Key of the string extra the helper returns.
     */
    public static final String RESULT_EXTRA = "extra_data";
    public static final int CODE_RESULT_SEARCH = 11;
    public static final String REQUEST_CODE_EXTRA_KEY = "REQUEST_CODE_EXTRA_KEY";

    private static final String STATE_REQUEST_TYPE = "state_request_type";

    private int requestType;
    private boolean isShowBanner = true;

    @BindView(R.id.textView_country) TextView mTextViewCountry;
    @BindView(R.id.textView_city) TextView mTextViewCity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // When opened from the wizard's location step the banner is turned off; the flag is
        // decided before super.onCreate runs.
        if (getIntent().getIntExtra(REQUEST_CODE_EXTRA_KEY, 0) == ImportantInfoFragment.WIZARD_ACTIVITY_LOCATION_SEARCH) {
            isShowBanner = false;
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores which field opened the helper; on a fresh start it stays 0, which is
            // TYPE_COUNTRIES.
            requestType = savedInstanceState.getInt(STATE_REQUEST_TYPE, TYPE_COUNTRIES);
        }
        // Binding must come before initTexts, which writes to the bound text views.
        ButterKnife.bind(this);
        // Stored values are loaded first so that initTexts can show them.
        restore();
        initTexts();
        setUpActionBar();
    }

    @Override protected boolean shouldShowAd() {
        return isShowBanner;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_REQUEST_TYPE, requestType);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow cancels the screen; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_search_location;
    }

    private void initTexts() {
        ProfileManager profileManager = ProfileManager.get();
        if (profileManager.getCountry() != null) {
            mTextViewCountry.setText(profileManager.getCountry().getTxt());
        } else {
            mTextViewCountry.setText("");
        }
        if (profileManager.getCity() != null) {
            mTextViewCity.setText(profileManager.getCity().getTxt());
        } else {
            mTextViewCity.setText("");
        }
    }

    private void setUpActionBar() {
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_view, null);
        ((TextView) view.findViewById(R.id.actionbar_text))
            .setText(getString(R.string.title_activity_search_loc));
        view.findViewById(R.id.actionbar_image).setVisibility(View.INVISIBLE);
        // Shows the custom title view with the Up arrow. The image is INVISIBLE, so it still takes
        // its space.
        getSupportActionBar().setDisplayOptions(
            ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
    }

    /**
     * Fills in only the values the profile lacks, so values already set in this session win over
     * Preferences.
     */
    private void restore() {
        if (ProfileManager.get().getCountry() == null) {
            ProfileManager.get().setCountry(Preferences.get(this).stringValue(Preferences.Key.COUNTRY));
        }
        if (ProfileManager.get().getCity() == null) {
            ProfileManager.get().setCity(Preferences.get(this).stringValue(Preferences.Key.CITY));
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned value goes to the field named by requestType: TYPE_CITY sets and saves the
        // city. A new country also writes an empty saved city, while the profile city keeps its
        // value.
        if (requestCode == CODE_RESULT_SEARCH && resultCode == RESULT_OK) {
            if (requestType == TYPE_CITY) {
                ProfileManager.get().setCity(data.getStringExtra(RESULT_EXTRA));
                Preferences.put(this).stringValue(Preferences.Key.CITY, data.getStringExtra(RESULT_EXTRA));
            } else if (requestType == TYPE_COUNTRIES) {
                ProfileManager.get().setCountry(data.getStringExtra(RESULT_EXTRA));
                Preferences.put(this).stringValue(Preferences.Key.COUNTRY, data.getStringExtra(RESULT_EXTRA));
                Preferences.put(this).stringValue(Preferences.Key.CITY, "");
            }
            initTexts();
        }
    }

    @OnClick({ R.id.textView_country, R.id.textView_city, R.id.button_search })
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_country:
                startSearch(TYPE_COUNTRIES);
                break;
            case R.id.textView_city:
                // A city search needs a country that has a value; otherwise the country field is
                // flagged and no search starts.
                if (ProfileManager.get().getCountry() == null || ProfileManager.get().getCountry().getValue() == null) {
                    Animations.invalidText(this, mTextViewCountry);
                    break;
                }
                // The country's value goes to the helper as the "tccs" extra.
                startSearch(TYPE_CITY, ProfileManager.get().getCountry().getValue());
                break;
            case R.id.button_search:
                // Checks only that both objects exist, country first, and flags the first one
                // missing.
                if (ProfileManager.get().getCountry() == null) {
                    Animations.invalidText(this, mTextViewCountry);
                } else if (ProfileManager.get().getCity() == null) {
                    Animations.invalidText(this, mTextViewCity);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void startSearch(int ttsType) {
        // requestType is set before launching so the result is routed to the right field.
        requestType = ttsType;
        startActivityForResult(new Intent(getApplicationContext(), SearchLocationHelpActivity.class)
                                     .putExtra("tts", ttsType), CODE_RESULT_SEARCH);
    }

    private void startSearch(int ttsType, String country) {
        requestType = ttsType;
        startActivityForResult(new Intent(getApplicationContext(), SearchLocationHelpActivity.class)
                                   .putExtra("tts", ttsType)
                                   .putExtra("tccs", country), CODE_RESULT_SEARCH);
    }
}
