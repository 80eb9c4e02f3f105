package com.selmevex.ui.activities.filters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.selmevex.R;
import com.selmevex.managers.ApiHelper;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.FiltersLocation;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.ui.activities.SearchLocationActivity;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location filter: anywhere, near me or near a place, and the distance limit. Each choice is
 * sent with updateFilterLocation; FiltersManager's FiltersLocation and match count follow the
 * reply, and FiltersActivity reads them back.
 */
public class FilterLocationActivity extends AppCompatActivity {

    public static final int LOCATION_ANYWHERE = 0;
    public static final int LOCATION_NEAR_ME = 1;
    public static final int LOCATION_NEAR_PLACE = 2;
    /**
     * The place for "near a place" is chosen in SearchLocationActivity.
     */
    private static final int SEARCH_LOCATION_CODE = 1002;

    Toolbar mToolbarSortby;
    RadioButton mRbSortbyAnywhere;
    LinearLayout mTjSortbyAnywhere;
    RadioButton mRbSortbyNearMy;
    LinearLayout mTjSortbyNearMy;
    TextView mTvSortbyNearSpecificDescription;
    RadioButton mRbSortbyNearSpecific;
    LinearLayout mTjSortbyNearSpecific;
    RadioButton mRbSortby5;
    LinearLayout mTjSortby5;
    RadioButton mRbSortby10;
    LinearLayout mTjSortby10;
    RadioButton mRbSortby25;
    LinearLayout mTjSortby25;
    RadioButton mRbSortby50;
    LinearLayout mTjSortby50;
    RadioButton mRbSortby100;
    LinearLayout mTjSortby100;
    RadioButton mRbSortby250;
    LinearLayout mTjSortby250;
    LinearLayout mLocatedWithinContainer;
    TextView mFoundedUsersCounterView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_location);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbarSortby);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.location);
        showFilter();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ProfileValueModel city = ProfileManager.get().getCity();
        if (requestCode == SEARCH_LOCATION_CODE && resultCode == RESULT_OK && city != null) {
            ProfileValueModel country = ProfileManager.get().getCountry();
            String name = country != null ? city.getTxt() + ", " + country.getTxt() : city.getTxt();
            sendLocation(LOCATION_NEAR_PLACE, FiltersManager.getInstance().getFiltersLocation().getDistanceLimit(),
                    Integer.parseInt(city.getValue()), name);
        }
    }

    void onClick(View view) {
        FiltersLocation location = FiltersManager.getInstance().getFiltersLocation();
        int distance = location.getDistanceLimit();
        switch (view.getId()) {
            case R.id.rb_sortby_anywhere:
            case R.id.tj_sortby_anywhere:
                sendLocation(LOCATION_ANYWHERE, distance, location.getLocationCity(), location.getLocationCountryCityName());
                return;
            case R.id.rb_sortby_near_my:
            case R.id.tj_sortby_near_my:
                sendLocation(LOCATION_NEAR_ME, distance, location.getLocationCity(), location.getLocationCountryCityName());
                return;
            case R.id.rb_sortby_near_specific:
            case R.id.tj_sortby_near_specific:
                showFilter();
                startActivityForResult(new Intent(this, SearchLocationActivity.class), SEARCH_LOCATION_CODE);
                return;
            case R.id.rb_sortby_5:
            case R.id.tj_sortby_5:
                distance = 5;
                break;
            case R.id.rb_sortby_10:
            case R.id.tj_sortby_10:
                distance = 10;
                break;
            case R.id.rb_sortby_25:
            case R.id.tj_sortby_25:
                distance = 25;
                break;
            case R.id.rb_sortby_50:
            case R.id.tj_sortby_50:
                distance = 50;
                break;
            case R.id.rb_sortby_100:
            case R.id.tj_sortby_100:
                distance = 100;
                break;
            case R.id.rb_sortby_250:
            case R.id.tj_sortby_250:
                distance = 250;
                break;
        }
        sendLocation(location.getLocationType(), distance, location.getLocationCity(), location.getLocationCountryCityName());
    }

    /**
     * Sends the location filter; once the server has it, it becomes FiltersManager's and the
     * screen shows it. Until then, and on failure, the screen shows the filter as it was.
     */
    private void sendLocation(final int type, final int distance, final int city, final String cityName) {
        showFilter();
        RequestParams params = new RequestParams();
        params.add(ApiHelper.ApiKey.userid, ProfileManager.get().getUserId());
        params.add(ApiHelper.ApiKey.locationType, String.valueOf(type));
        params.add(ApiHelper.ApiKey.distanceLimit, String.valueOf(distance));
        params.add(ApiHelper.ApiKey.locationCity, String.valueOf(city));
        FiltersManager.getInstance().sendFiltersLocation(getApplicationContext(), params, (success, response) -> {
            if (isFinishing()) {
                return;
            }
            try {
                if (!success) {
                    throw new JSONException(response);
                }
                int numUsers = new JSONObject(response).getInt("numUsers");
                FiltersLocation location = FiltersManager.getInstance().getFiltersLocation();
                location.setLocationType(type);
                location.setDistanceLimit(distance);
                location.setLocationCity(city);
                location.setLocationCountryCityName(cityName);
                location.setLocationSubTitle(getSubTitle(location));
                FiltersManager.getInstance().setNumUsers(numUsers);
                showFilter();
            } catch (JSONException e) {
                Utils.showTextCrouton(this, getString(R.string.connection_problem));
            }
        });
    }

    /**
     * The row text of the location in FiltersActivity, e.g. "Near my location, 25km".
     */
    private String getSubTitle(FiltersLocation location) {
        if (location.getLocationType() == LOCATION_ANYWHERE) {
            return getString(R.string.anywhere);
        }
        String subTitle = getString(location.getLocationType() == LOCATION_NEAR_ME
                ? R.string.near_my_location : R.string.near_specific_location)
                + ", " + location.getDistanceLimit() + getString(R.string.km);
        return location.getLocationType() == LOCATION_NEAR_ME ? subTitle
                : subTitle + ", " + location.getLocationCountryCityName();
    }

    private void showFilter() {
        FiltersLocation location = FiltersManager.getInstance().getFiltersLocation();
        int type = location.getLocationType();
        int distance = location.getDistanceLimit();
        mRbSortbyAnywhere.setChecked(type == LOCATION_ANYWHERE);
        mRbSortbyNearMy.setChecked(type == LOCATION_NEAR_ME);
        mRbSortbyNearSpecific.setChecked(type == LOCATION_NEAR_PLACE);
        mTvSortbyNearSpecificDescription.setText(type == LOCATION_NEAR_PLACE && location.getLocationCountryCityName() != null
                ? location.getLocationCountryCityName() : getString(R.string.choose_a_place));
        mLocatedWithinContainer.setVisibility(type == LOCATION_ANYWHERE ? View.GONE : View.VISIBLE);
        mRbSortby5.setChecked(distance == 5);
        mRbSortby10.setChecked(distance == 10);
        mRbSortby25.setChecked(distance == 25);
        mRbSortby50.setChecked(distance == 50);
        mRbSortby100.setChecked(distance == 100);
        mRbSortby250.setChecked(distance == 250);
        if (FiltersManager.getInstance().getNumUsers() >= 0) {
            mFoundedUsersCounterView.setText(Integer.toString(FiltersManager.getInstance().getNumUsers()));
        }
    }
}
