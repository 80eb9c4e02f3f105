/*
 * Lets the user edit search filters and keeps a live count of matching users on screen. onCreate
 * loads the shared Filters from FiltersManager, either from its cache or from the server.
 * onFiltersLoaded then sets up the action bar, titles each row and fills each row's summary text.
 * Tapping a row opens a multi-choice dialog, an age-wheel dialog or the location screen. Each
 * change is posted as one field/value pair through updateSendFiltersToCloud. The numUsers in each
 * reply updates the counter, the dialog's neutral button and FiltersManager, and the new selection
 * is written back into the shared Filters. The neutral "show matches" button finishes the screen
 * with RESULT_OK, and so does leaving by back or up unless the count is zero.
 */
package com.selmevex.ui.activities.filters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.selmevex.R;
import com.selmevex.libsourses.antistatic.spinnerwheel.OnWheelChangedListener;
import com.selmevex.libsourses.antistatic.spinnerwheel.WheelVerticalView;
import com.selmevex.libsourses.antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.Filters;
import com.selmevex.models.FiltersLocation;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.models.support.ProfileValueList;
import com.selmevex.ui.activities.StartWizardActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.TJTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity represents filters page.
 * User can set there own filtering parameters for search.
 */
public class FiltersActivity extends BaseActivity {

    /**
     * Request code used when opening FilterLocationActivity; onActivityResult matches on it to
     * refresh the counter and the location row.
     */
    public static final int FILTERS_ACTIVITY_LOCATION_CODE = 45856;
    public static final int FILTERS_ACTIVITY_REQUEST_CODE = 45876;
    /**
     * Request code for StartWizardActivity, started from the profile-not-completed dialog in
     * onResume.
     */
    public static int TJ_RESULT_START_WIZARD_CODE = 988;

    /**
     * Each bound row gets its accessory hidden and its title set in initView, gets its summary
     * text from the matching fill method, and sends its clicks to onFilterItemClicked.
     */
    @BindView(R.id.item_filters_showme)
    SettingsProfileItemLayout mItemFiltersShowme;
    @BindView(R.id.item_filters_lookingfor)
    SettingsProfileItemLayout mItemFiltersLookingfor;
    @BindView(R.id.item_filters_age)
    SettingsProfileItemLayout mItemFiltersAge;
    @BindView(R.id.item_filters_location)
    SettingsProfileItemLayout mItemFiltersLocation;
    @BindView(R.id.item_filters_relationship)
    SettingsProfileItemLayout mItemFiltersRelationship;
    @BindView(R.id.item_filters_language)
    SettingsProfileItemLayout mItemFiltersLanguage;
    @BindView(R.id.item_filters_children)
    SettingsProfileItemLayout mItemFiltersChildren;
    @BindView(R.id.item_filters_height)
    SettingsProfileItemLayout mItemFiltersHeight;
    @BindView(R.id.item_filters_body)
    SettingsProfileItemLayout mItemFiltersBody;
    @BindView(R.id.item_filters_ethnicity)
    SettingsProfileItemLayout mItemFiltersEthnicity;
    /**
     * Holds the match count, taken either from FiltersManager's numUsers or from the numUsers
     * field of a server reply.
     */
    @BindView(R.id.founded_users_counter)
    TextView mFoundedUsersCounterView;

    /**
     * Each multi-choice filter keeps three pieces of state: the full option list from
     * ProfileManager, the currently selected models, and the positions of those models in the
     * option list. The positions preselect items when the dialog opens, and the selected list is
     * what gets written back to the shared Filters.
     */
    private ProfileValueList showMeValues = new ProfileValueList();
    private ProfileValueList showMeSelectedValues = new ProfileValueList();
    /**
     * Stays null until setShowMeFilterSelectedValues has run, after which it is always an array,
     * possibly empty.
     */
    private Integer[] showMeSelectedIndexes;

    private ProfileValueList lookingForValues = new ProfileValueList();
    private ProfileValueList lookingForSelectedValues = new ProfileValueList();
    private Integer[] lookingForSelectedIndexes;

    private ProfileValueList relationshipValues = new ProfileValueList();
    private ProfileValueList relationshipStatusSelectedValues = new ProfileValueList();
    private Integer[] relationshipStatusSelectedIndexes;

    private ProfileValueList heightValues = new ProfileValueList();
    private ProfileValueList heightSelectedValues = new ProfileValueList();
    private Integer[] heightSelectedIndexes;

    private ProfileValueList bodyTypeValues = new ProfileValueList();
    private ProfileValueList bodyTypeSelectedValues = new ProfileValueList();
    private Integer[] bodyTypeSelectedIndexes;

    /**
     * The ethnicity options, paired with the selection and index fields below, following the same
     * three-part pattern.
     */
    private ProfileValueList ethnicityValue = new ProfileValueList();
    private ProfileValueList ethnicitySelectedValues = new ProfileValueList();
    private Integer[] ethnicitySelectedIndexes;

    /**
     * Keeps the most recently shown age dialog, so wheelChangedListener can rewrite its neutral
     * button text when a server reply arrives.
     */
    private MaterialDialog ageDialog;
    /**
     * Replaced every time the age dialog opens; wheelChangedListener reads both wheels' current
     * items to build the range.
     */
    private WheelVerticalView left, right;
    /**
     * Age bounds in years, with the minimum at index 0 and the maximum at index 1; null until
     * setAgeFilterSelectedValues runs.
     */
    private List<Integer> ageValues;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filters;
    }

    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // Rows are populated only once filters are available; when a server fetch is needed this
        // happens later, in the response callback.
        loadFilters(this::onFiltersLoaded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each step is checked for null, so a missing profile or an unset sign-up flag skips the
        // dialog. Only the exact string "0" triggers it. This runs on every resume, so coming back
        // from the wizard with the flag still "0" shows the dialog again.
        if (ProfileManager.get().getProfile() != null &&
                ProfileManager.get().getProfile().getCompletedSignUp() != null &&
                ProfileManager.get().getProfile().getCompletedSignUp().equals("0")) {
            // The first button opens the wizard for a result. The second button and cancelling the
            // dialog both close this screen.
            SharedDialogs.showProfileNotCompletedDialog(
                    FiltersActivity.this,
                    (dialog, which) -> startActivityForResult(new Intent(FiltersActivity.this, StartWizardActivity.class), TJ_RESULT_START_WIZARD_CODE),
                    (dialog, which) -> finish(),
                    dialog -> finish());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so the same zero-results check applies; the
        // super call still runs afterwards for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location result is handled. The counter and the location text are read back
        // from FiltersManager, so resultCode and data are not looked at.
        if (requestCode == FILTERS_ACTIVITY_LOCATION_CODE) {
            // A zero count leaves the counter's previous text in place instead of showing 0.
            if (FiltersManager.getInstance().getNumUsers() > 0) {
                mFoundedUsersCounterView.setText(Integer.toString(FiltersManager.getInstance().getNumUsers()));
            }
            FiltersLocation filtersLocation = FiltersManager.getInstance().getFiltersLocation();
            mItemFiltersLocation.setText(filtersLocation.getLocationSubTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // With any nonzero count the screen closes with RESULT_OK straight away. With zero matches
        // a dialog asks first: its confirm button closes the screen with RESULT_OK, and its other
        // button only dismisses the dialog and keeps the user here.
        if (FiltersManager.getInstance().getNumUsers() != 0) {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        } else {
            SharedDialogs.showNoFilterResultsDialog(this,
                    (dialog, which) -> {
                        dialog.cancel();
                        setResult(Activity.RESULT_OK);
                        super.onBackPressed();
                    },
                    (dialog, which) -> dialog.cancel());
        }
    }

    @OnClick({R.id.item_filters_age, R.id.item_filters_showme, R.id.item_filters_lookingfor, R.id.item_filters_location, R.id.item_filters_relationship,
            R.id.item_filters_language, R.id.item_filters_children, R.id.item_filters_height, R.id.item_filters_body, R.id.item_filters_ethnicity})
    protected void onFilterItemClicked(@NonNull View view) {
        // Routes a row tap to its handler; the language and children ids are bound to this method
        // but their cases take no action.
        switch (view.getId()) {
            case R.id.item_filters_showme:
                onClickShowMeFilter();
                break;
            case R.id.item_filters_lookingfor:
                onClickLookingForFilter();
                break;
            case R.id.item_filters_relationship:
                onClickRelationshipStatusFilter();
                break;
            case R.id.item_filters_height:
                onClickHeightFilter();
                break;
            case R.id.item_filters_body:
                onClickBodyTypeFilter();
                break;
            case R.id.item_filters_ethnicity:
                onClickEthnicityFilter();
                break;
            case R.id.item_filters_age:
                onClickAgeFilter();
                break;
            case R.id.item_filters_location:
                onClickLocationFilter();
                break;
            case R.id.item_filters_language:
                break;
            case R.id.item_filters_children:
                break;
        }
    }

    /**
     * Order matters: the action bar and row titles are set before fillSavedData writes values into
     * the same rows.
     */
    private void onFiltersLoaded(@NonNull Filters filters) {
        setUpActionBar();
        initView();
        fillSavedData(filters);
    }

    private void loadFilters(@NonNull LoadFiltersCallback callback) {
        // A null sortBy together with a non-positive count is taken to mean the filters were never
        // loaded, so they are fetched from the server. Otherwise the cached Filters are used and
        // the callback runs synchronously inside onCreate.
        if (FiltersManager.getInstance().getFilters().getSortBy() == null && FiltersManager.getInstance().getNumUsers() <= 0) {
            // The success flag is ignored; the body is handed to setResponse, which parses it into
            // the FiltersManager state that getFilters then returns.
            FiltersManager.getInstance().getUserFilters(this, (success, responseBody) -> {
                try {
                    FiltersManager.getInstance().setResponse(responseBody);
                    callback.onResult(FiltersManager.getInstance().getFilters());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    TJTracker.logMessage(TJTracker.Priority.ERROR, "loadUserFilters", e.getLocalizedMessage());
                }
            });
        } else {
            callback.onResult(FiltersManager.getInstance().getFilters());
        }
    }

    private void setUpActionBar() {
        // Inflated with no parent because setCustomView attaches it to the action bar; the lint
        // warning about a null root is suppressed for that reason.
        @SuppressLint("InflateParams")
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_view, null);
        ((TextView) actionBarView.findViewById(R.id.actionbar_text)).setText(R.string.filter_mathces);
        // Needs the activity theme to supply a support action bar, because a null result here
        // would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
    }

    private void initView() {
        // All ten rows get the same setup: accessory hidden, then a title from string resources.
        mItemFiltersShowme.hideAccessory();
        mItemFiltersLookingfor.hideAccessory();
        mItemFiltersAge.hideAccessory();
        mItemFiltersLocation.hideAccessory();
        mItemFiltersRelationship.hideAccessory();
        mItemFiltersLanguage.hideAccessory();
        mItemFiltersChildren.hideAccessory();
        mItemFiltersHeight.hideAccessory();
        mItemFiltersBody.hideAccessory();
        mItemFiltersEthnicity.hideAccessory();

        mItemFiltersShowme.setTitle(getString(R.string.show_me));
        mItemFiltersLookingfor.setTitle(getString(R.string.looking_for));
        mItemFiltersAge.setTitle(getString(R.string.dob));
        mItemFiltersLocation.setTitle(getString(R.string.location));
        mItemFiltersRelationship.setTitle(getString(R.string.relationship_status));
        mItemFiltersLanguage.setTitle(getString(R.string.language));
        mItemFiltersChildren.setTitle(getString(R.string.children));
        mItemFiltersHeight.setTitle(getString(R.string.height));
        mItemFiltersBody.setTitle(getString(R.string.body_type));
        mItemFiltersEthnicity.setTitle(getString(R.string.ethnicity));
    }

    private void fillSavedData(@NonNull Filters filters) {
        // As in onActivityResult, the count is shown only when it is positive.
        if (FiltersManager.getInstance().getNumUsers() > 0) {
            mFoundedUsersCounterView.setText(Integer.toString(FiltersManager.getInstance().getNumUsers()));
        }
        // Each call below reads its option list from ProfileManager and its selection from
        // filters, while initLocationFilter reads the location from FiltersManager instead of from
        // filters.
        setShowMeFilterSelectedValues(filters);
        setLookingForFilterSelectedValues(filters);
        setAgeFilterSelectedValues(filters);
        initLocationFilter();
        setRelationshipStatusFilterSelectedValues(filters);
        setRelationshipStatusFilterSelectedValues(filters);
        setHeightFilterSelectedValues(filters);
        setBodyTypeFilterSelectedValues(filters);
        setEthnicityFilterSelectedValues(filters);
    }

    /**
     * The same algorithm is used by every multi-choice fill method. For each selected model, it
     * appends its text and records the position of each option with an equal value. For example,
     * options [A, B, C] with selection [C, A] give the text "C, A" and the indexes [2, 0], so the
     * dialog reopens with C and A checked.
     */
    private void setShowMeFilterSelectedValues(@NonNull Filters filters) {
        // Only this fill method catches exceptions. A failure at any step is printed, and the row
        // keeps whatever text it had before.
        try {
            showMeValues = ProfileManager.get().getGenderValues();
            showMeSelectedValues = filters.getShowMe();
            // Comparing only the sizes decides the "any" case: it applies when every option is
            // selected or when there are no options. An empty selection against a non-empty option
            // list takes the first branch and produces empty text and an empty index array.
            if (!showMeValues.isEmpty() && showMeValues.size() != showMeSelectedValues.size()) {
                StringBuilder stringBuilder = new StringBuilder();
                List<Integer> indexesList = new ArrayList<>();
                for (ProfileValueModel model : showMeSelectedValues) {
                    stringBuilder.append(model.getTxt());
                    for (ProfileValueModel valueModel : showMeValues) {
                        // Models are matched by getValue equality rather than by identity, so
                        // selections parsed from the server map onto ProfileManager's own option
                        // objects. A selected value with no matching option still adds its text
                        // but adds no index.
                        if (model.getValue().equals(valueModel.getValue())) {
                            indexesList.add(showMeValues.indexOf(valueModel));
                        }
                    }
                    // indexOf returns the first equal element, so ", " is added after every model
                    // except the one at the last position.
                    if (showMeSelectedValues.indexOf(model) != showMeSelectedValues.size() - 1) {
                        stringBuilder.append(", ");
                    }
                }
                showMeSelectedIndexes = indexesList.toArray(new Integer[indexesList.size()]);
                mItemFiltersShowme.setText(stringBuilder.toString());
            } else {
                mItemFiltersShowme.setText(getString(R.string.any));
                // In the "any" case the dialog's preselection comes from getAllSelected on the
                // option list, not from the stored selection.
                showMeSelectedIndexes = showMeValues.getAllSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same algorithm as setShowMeFilterSelectedValues, but with no try block, so an exception
     * reaches the caller: fillSavedData or the server-reply callback.
     */
    private void setLookingForFilterSelectedValues(@NonNull Filters filters) {
        lookingForValues = ProfileManager.get().getLookingForValues();
        lookingForSelectedValues = filters.getLookingFor();
        if (!lookingForValues.isEmpty() && lookingForValues.size() != lookingForSelectedValues.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            List<Integer> indexesList = new ArrayList<>();
            for (ProfileValueModel model : lookingForSelectedValues) {
                stringBuilder.append(model.getTxt());
                for (ProfileValueModel valueModel : lookingForValues) {
                    if (model.getValue().equals(valueModel.getValue())) {
                        indexesList.add(lookingForValues.indexOf(valueModel));
                    }
                }
                if (lookingForSelectedValues.indexOf(model) != lookingForSelectedValues.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            lookingForSelectedIndexes = indexesList.toArray(new Integer[indexesList.size()]);
            mItemFiltersLookingfor.setText(stringBuilder.toString());
        } else {
            mItemFiltersLookingfor.setText(getString(R.string.any));
            lookingForSelectedIndexes = lookingForValues.getAllSelected();
        }
    }

    private void setAgeFilterSelectedValues(@NonNull Filters filters) {
        // Expects the minimum at index 0 and the maximum at index 1.
        List<Integer> ageValues = filters.getAge();

        // With no saved range, the defaults 18 and 99 are added to the list returned by getAge,
        // and the range covers the whole wheel.
        if (ageValues.isEmpty()) {
            ageValues.add(18);
            ageValues.add(99);
        }
        // The placeholders %min and %max in the format string are replaced with the numbers; for a
        // range of 25 to 40 they become 25 and 40.
        String age = getString(R.string.age_filter_format)
                .replace("%min", String.valueOf(ageValues.get(0)))
                .replace("%max", String.valueOf(ageValues.get(1)));
        mItemFiltersAge.setText(age);
        // Kept so that onClickAgeFilter can place the wheels on the saved ages.
        this.ageValues = ageValues;
    }

    private void initLocationFilter() {
        FiltersLocation filtersLocation = FiltersManager.getInstance().getFiltersLocation();
        StringBuilder sb = new StringBuilder();
        // Switches on FilterLocationActivity's type constants; a type matching none of them leaves
        // the row text empty.
        switch (filtersLocation.getLocationType()) {
            case FilterLocationActivity.LOCATION_ANYWHERE:
                sb.append(getString(R.string.anywhere));
                break;
            case FilterLocationActivity.LOCATION_NEAR_ME:
                sb.append(getString(R.string.near_my_location));
                sb.append(", ");
                // The distance is joined directly to the km string; for example, a limit of 50
                // becomes "50" followed by that string.
                sb.append(Integer.toString(filtersLocation.getDistanceLimit()) + getString(R.string.km));
                break;
            case FilterLocationActivity.LOCATION_NEAR_PLACE:
                sb.append(getString(R.string.near_specific_location));
                sb.append(", ");
                sb.append(Integer.toString(filtersLocation.getDistanceLimit()) + getString(R.string.km));
                sb.append(", ");
                break;
        }
        mItemFiltersLocation.setText(sb.toString());
    }

    private void setRelationshipStatusFilterSelectedValues(@NonNull Filters filters) {
        // Relationship filter: same algorithm as setShowMeFilterSelectedValues, with options from
        // getRelationshipValues.
        relationshipValues = ProfileManager.get().getRelationshipValues();
        relationshipStatusSelectedValues = filters.getRelationship();
        if (!relationshipValues.isEmpty() && relationshipValues.size() != relationshipStatusSelectedValues.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            List<Integer> indexesList = new ArrayList<>();
            for (ProfileValueModel model : relationshipStatusSelectedValues) {
                stringBuilder.append(model.getTxt());
                for (ProfileValueModel valueModel : relationshipValues) {
                    if (model.getValue().equals(valueModel.getValue())) {
                        indexesList.add(relationshipValues.indexOf(valueModel));
                    }
                }
                if (relationshipStatusSelectedValues.indexOf(model) != relationshipStatusSelectedValues.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            relationshipStatusSelectedIndexes = indexesList.toArray(new Integer[indexesList.size()]);
            mItemFiltersRelationship.setText(stringBuilder.toString());
        } else {
            mItemFiltersRelationship.setText(getString(R.string.any));
            relationshipStatusSelectedIndexes = relationshipValues.getAllSelected();
        }
    }

    private void setHeightFilterSelectedValues(@NonNull Filters filters) {
        // Height filter: same algorithm as setShowMeFilterSelectedValues, with options from
        // getHeightValues.
        heightValues = ProfileManager.get().getHeightValues();
        heightSelectedValues = filters.getHeight();
        if (!heightValues.isEmpty() && heightValues.size() != heightSelectedValues.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            List<Integer> indexesList = new ArrayList<>();
            for (ProfileValueModel model : heightSelectedValues) {
                stringBuilder.append(model.getTxt());
                for (ProfileValueModel valueModel : heightValues) {
                    if (model.getValue().equals(valueModel.getValue())) {
                        indexesList.add(heightValues.indexOf(valueModel));
                    }
                }
                if (heightSelectedValues.indexOf(model) != heightSelectedValues.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            heightSelectedIndexes = indexesList.toArray(new Integer[indexesList.size()]);
            mItemFiltersHeight.setText(stringBuilder.toString());
        } else {
            mItemFiltersHeight.setText(getString(R.string.any));
            heightSelectedIndexes = heightValues.getAllSelected();
        }
    }

    private void setBodyTypeFilterSelectedValues(@NonNull Filters filters) {
        // Body-type options come from ProfileManager's getWeightValues list; otherwise the
        // algorithm matches setShowMeFilterSelectedValues.
        bodyTypeValues = ProfileManager.get().getWeightValues();
        bodyTypeSelectedValues = filters.getBodyType();
        if (!bodyTypeValues.isEmpty() && bodyTypeValues.size() != bodyTypeSelectedValues.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            List<Integer> indexesList = new ArrayList<>();
            for (ProfileValueModel model : bodyTypeSelectedValues) {
                stringBuilder.append(model.getTxt());
                for (ProfileValueModel valueModel : bodyTypeValues) {
                    if (model.getValue().equals(valueModel.getValue())) {
                        indexesList.add(bodyTypeValues.indexOf(valueModel));
                    }
                }
                if (bodyTypeSelectedValues.indexOf(model) != bodyTypeSelectedValues.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            bodyTypeSelectedIndexes = indexesList.toArray(new Integer[indexesList.size()]);
            mItemFiltersBody.setText(stringBuilder.toString());
        } else {
            mItemFiltersBody.setText(getString(R.string.any));
            bodyTypeSelectedIndexes = bodyTypeValues.getAllSelected();
        }
    }

    private void setEthnicityFilterSelectedValues(@NonNull Filters filters) {
        // Ethnicity filter: same algorithm as setShowMeFilterSelectedValues, with options from
        // getEthnicityValues.
        ethnicityValue = ProfileManager.get().getEthnicityValues();
        ethnicitySelectedValues = filters.getEthnicity();
        if (!ethnicityValue.isEmpty() && ethnicityValue.size() != ethnicitySelectedValues.size()) {
            StringBuilder stringBuilder = new StringBuilder();
            List<Integer> indexesList = new ArrayList<>();
            for (ProfileValueModel model : ethnicitySelectedValues) {
                stringBuilder.append(model.getTxt());
                for (ProfileValueModel valueModel : ethnicityValue) {
                    if (model.getValue().equals(valueModel.getValue())) {
                        indexesList.add(ethnicityValue.indexOf(valueModel));
                    }
                }
                if (ethnicitySelectedValues.indexOf(model) != ethnicitySelectedValues.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            ethnicitySelectedIndexes = indexesList.toArray(new Integer[indexesList.size()]);
            mItemFiltersEthnicity.setText(stringBuilder.toString());
        } else {
            mItemFiltersEthnicity.setText(getString(R.string.any));
            ethnicitySelectedIndexes = ethnicityValue.getAllSelected();
        }
    }

    /**
     * Every filter change goes through here. The caller sets the fld and val parameters, and
     * userid is added to every request before FiltersManager sends it with the application
     * context.
     */
    private void updateSendFiltersToCloud(RequestParams requestParams, ResponseHandlerInterface<String> responseHandler) {
        requestParams.add("userid", ProfileManager.get().getUserId());
        FiltersManager.getInstance().sendFilterParams(getApplicationContext(), requestParams, responseHandler);
    }

    private void onClickShowMeFilter() {
        // Because the dialog is built with alwaysCallMultiChoiceCallback, this callback runs on
        // every check or uncheck, so each tap sends its own request.
        showMultiChoiceDialog(R.string.show_me, showMeValues, showMeSelectedIndexes, (dialog, which, text) -> {
            StringBuilder sb = new StringBuilder();
            RequestParams requestParams = new RequestParams();
            // The dialog's checked positions replace the stored indexes, and the selected list is
            // rebuilt in the same order. For example, which = [0, 2] sends val as the values of
            // options 0 and 2 joined by a single comma with no space.
            showMeSelectedIndexes = which;
            showMeSelectedValues.clear();
            for (int i = 0; i < which.length; i++) {
                sb.append(showMeValues.get(which[i]).getValue());
                showMeSelectedValues.add(showMeValues.get(which[i]));
                if (i != which.length - 1) {
                    sb.append(",");
                }
            }
            requestParams.add("fld", "gender");
            requestParams.add("val", sb.toString());
            // From a reply, numUsers updates FiltersManager, the counter and the open dialog's
            // neutral button. The selection is then saved into the shared Filters and re-read so
            // the row text and indexes match it.
            updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
                try {
                    final JSONObject dataJson = new JSONObject(responseBody);
                    final Integer numUsers = dataJson.getInt("numUsers");
                    FiltersManager.getInstance().setNumUsers(numUsers);
                    mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                    dialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                    FiltersManager.getInstance().getFilters().setShowMe(showMeSelectedValues);
                    setShowMeFilterSelectedValues(FiltersManager.getInstance().getFilters());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            // Returning true lets the dialog accept the checkbox change.
            return true;
        });
    }

    private void onClickLookingForFilter() {
        showMultiChoiceDialog(
                R.string.looking_for,
                lookingForValues,
                lookingForSelectedIndexes,
                (dialog, which, text) -> {
                    StringBuilder sb = new StringBuilder();
                    RequestParams requestParams = new RequestParams();
                    lookingForSelectedIndexes = which;
                    lookingForSelectedValues.clear();
                    for (int i = 0; i < which.length; i++) {
                        sb.append(lookingForValues.get(which[i]).getValue());
                        lookingForSelectedValues.add(lookingForValues.get(which[i]));
                        if (i != which.length - 1) {
                            sb.append(",");
                        }
                    }
                    // The server field name for looking-for; the reply handling below matches the
                    // show-me handler.
                    requestParams.add("fld", "lookingfor");
                    requestParams.add("val", sb.toString());
                    updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
                        try {
                            final JSONObject dataJson = new JSONObject(responseBody);
                            final Integer numUsers = dataJson.getInt("numUsers");
                            FiltersManager.getInstance().setNumUsers(numUsers);
                            mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                            dialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                            FiltersManager.getInstance().getFilters().setLookingFor(lookingForSelectedValues);
                            setLookingForFilterSelectedValues(FiltersManager.getInstance().getFilters());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                }
        );
    }

    private void onClickRelationshipStatusFilter() {
        showMultiChoiceDialog(
                R.string.relationship_status,
                relationshipValues,
                relationshipStatusSelectedIndexes,
                (dialog, which, text) -> {
                    StringBuilder sb = new StringBuilder();
                    RequestParams requestParams = new RequestParams();
                    relationshipStatusSelectedIndexes = which;
                    relationshipStatusSelectedValues.clear();
                    for (int i = 0; i < which.length; i++) {
                        sb.append(relationshipValues.get(which[i]).getValue());
                        relationshipStatusSelectedValues.add(relationshipValues.get(which[i]));
                        if (i != which.length - 1) {
                            sb.append(",");
                        }
                    }
                    // The server field name for relationship status. In the reply below the
                    // counter and button are updated before setNumUsers; these steps are
                    // independent of each other.
                    requestParams.add("fld", "relationship");
                    requestParams.add("val", sb.toString());
                    updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
                        try {
                            final JSONObject dataJson = new JSONObject(responseBody);
                            final Integer numUsers = dataJson.getInt("numUsers");
                            mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                            dialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                            FiltersManager.getInstance().setNumUsers(numUsers);
                            FiltersManager.getInstance().getFilters().setRelationship(relationshipStatusSelectedValues);
                            setRelationshipStatusFilterSelectedValues(FiltersManager.getInstance().getFilters());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                }
        );
    }

    private void onClickHeightFilter() {
        showMultiChoiceDialog(R.string.height, heightValues, heightSelectedIndexes, (dialog, which, text) -> {
            StringBuilder sb = new StringBuilder();
            RequestParams requestParams = new RequestParams();
            heightSelectedIndexes = which;
            heightSelectedValues.clear();
            for (int i = 0; i < which.length; i++) {
                sb.append(heightValues.get(which[i]).getValue());
                heightSelectedValues.add(heightValues.get((which[i])));
                if (i != which.length - 1) {
                    sb.append(",");
                }
            }
            // The server field name for height, with values joined the same way as in the other
            // filters.
            requestParams.add("fld", "height");
            requestParams.add("val", sb.toString());
            updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
                try {
                    final JSONObject dataJson = new JSONObject(responseBody);
                    final Integer numUsers = dataJson.getInt("numUsers");
                    FiltersManager.getInstance().setNumUsers(numUsers);
                    mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                    dialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                    FiltersManager.getInstance().getFilters().setHeight(heightSelectedValues);
                    setHeightFilterSelectedValues(FiltersManager.getInstance().getFilters());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            return true;
        });
    }

    private void onClickBodyTypeFilter() {
        showMultiChoiceDialog(R.string.body_type, bodyTypeValues, bodyTypeSelectedIndexes,
                (dialog, which, text) -> {
                    StringBuilder sb = new StringBuilder();
                    RequestParams requestParams = new RequestParams();
                    bodyTypeSelectedIndexes = which;
                    bodyTypeSelectedValues.clear();
                    for (int i = 0; i < which.length; i++) {
                        sb.append(bodyTypeValues.get(which[i]).getValue());
                        bodyTypeSelectedValues.add(bodyTypeValues.get(which[i]));
                        if (i != which.length - 1) {
                            sb.append(",");
                        }
                    }
                    // The server field name for body type.
                    requestParams.add("fld", "bodytype");
                    requestParams.add("val", sb.toString());
                    updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
                        try {
                            final JSONObject dataJson = new JSONObject(responseBody);
                            final Integer numUsers = dataJson.getInt("numUsers");
                            FiltersManager.getInstance().setNumUsers(numUsers);
                            mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                            dialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                            FiltersManager.getInstance().getFilters().setBodyType(bodyTypeSelectedValues);
                            setBodyTypeFilterSelectedValues(FiltersManager.getInstance().getFilters());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                }
        );
    }

    private void onClickEthnicityFilter() {
        showMultiChoiceDialog(R.string.ethnicity, ethnicityValue, ethnicitySelectedIndexes,
                (dialog, which, text) -> {
                    StringBuilder sb = new StringBuilder();
                    RequestParams requestParams = new RequestParams();
                    ethnicitySelectedIndexes = which;
                    ethnicitySelectedValues.clear();
                    for (int i = 0; i < which.length; i++) {
                        sb.append(ethnicityValue.get(which[i]).getValue());
                        ethnicitySelectedValues.add(ethnicityValue.get(which[i]));
                        if (i != which.length - 1) {
                            sb.append(",");
                        }
                    }
                    requestParams.add("val", sb.toString());
                    // The server field name for ethnicity; it is added after val, and both end up
                    // in the same request.
                    requestParams.add("fld", "ethnicity");
                    updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
                        try {
                            final JSONObject dataJson = new JSONObject(responseBody);
                            final Integer numUsers = dataJson.getInt("numUsers");
                            FiltersManager.getInstance().setNumUsers(numUsers);
                            mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                            dialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                            FiltersManager.getInstance().getFilters().setEthnicity(ethnicitySelectedValues);
                            setEthnicityFilterSelectedValues(FiltersManager.getInstance().getFilters());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                }
        );
    }

    /**
     * A new layout and new wheels are created on each open, and the left and right fields are
     * pointed at them for the listener.
     */
    private void onClickAgeFilter() {
        @SuppressLint("InflateParams")
        View ageView = getLayoutInflater().inflate(R.layout.dialog_age_filter_picker, null);

        left = (WheelVerticalView) ageView.findViewById(R.id.min);
        // Both wheels share one listener, which reads both positions, so the order in which they
        // were moved does not matter.
        left.addChangingListener(wheelChangedListener);

        right = (WheelVerticalView) ageView.findViewById(R.id.max);
        right.addChangingListener(wheelChangedListener);

        // Both wheels cover ages 18 to 99 inclusive, which is items 0 to 81, shown with at least
        // two digits.
        left.setViewAdapter(new NumericWheelAdapter(this, 18, 99, "%02d"));
        right.setViewAdapter(new NumericWheelAdapter(this, 18, 99, "%02d"));

        // The item index is the age minus 18; for example, a saved minimum of 25 selects item 7.
        if (ageValues != null) {
            int minAge = ageValues.get(0);
            int maxAge = ageValues.get(1);
            left.setCurrentItem(minAge - 18);
            right.setCurrentItem(maxAge - 18);
        }

        // The done button only dismisses the dialog. The neutral button closes the screen with
        // RESULT_OK, and its text starts with the count at open time until a reply from the
        // listener rewrites it.
        ageDialog = new MaterialDialog.Builder(this)
                .positiveText(R.string.done)
                .customView(ageView, false)
                .autoDismiss(true)
                .onNeutral((dialog, which) -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .neutralText(getString(R.string.show) + " " + FiltersManager.getInstance().getNumUsers() + " " + getString(R.string.matches))
                .show();
    }

    private void onClickLocationFilter() {
        // The outcome is handled in onActivityResult under FILTERS_ACTIVITY_LOCATION_CODE.
        startActivityForResult(new Intent(FiltersActivity.this, FilterLocationActivity.class), FILTERS_ACTIVITY_LOCATION_CODE);
    }

    /**
     * Builds the shared multi-choice dialog: the items are the option titles, selectedIndexes
     * preselects them, and the neutral button closes the screen with RESULT_OK. The handlers above
     * rely on the order of getProfileTitles matching the order of profileValues, because they map
     * the returned positions back through get.
     */
    private void showMultiChoiceDialog(@StringRes int titleRes, @NonNull ProfileValueList profileValues, @NonNull Integer[] selectedIndexes,
                                       @NonNull MaterialDialog.ListCallbackMultiChoice callback) {
        new MaterialDialog.Builder(this)
                .title(titleRes)
                .items(profileValues.getProfileTitles())
                .neutralText(getString(R.string.show) + " " + FiltersManager.getInstance().getNumUsers() + " " + getString(R.string.matches))
                .positiveText(R.string.done)
                .itemsCallbackMultiChoice(selectedIndexes, callback)
                .onNeutral((dialog, which) -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .alwaysCallMultiChoiceCallback()
                .build()
                .show();
    }

    /**
     * Listener, fired when the value of either age wheel changes.
     */
    OnWheelChangedListener wheelChangedListener = (wheel, oldValue, newValue) -> {
        // Runs on every step of either wheel while it scrolls, and each step sends a request.
        final ArrayList<Integer> agesSelected = new ArrayList<>();
        final RequestParams requestParams = new RequestParams();

        int leftItem = left.getCurrentItem();
        int rightItem = right.getCurrentItem();

        // Whichever wheel is lower becomes the minimum. For example, left item 10 and right item 3
        // give 21 as the minimum and 28 as the maximum.
        int indexLeft = leftItem < rightItem ? leftItem : rightItem;
        int indexRight = rightItem > leftItem ? rightItem : leftItem;

        String age = getString(R.string.age_filter_format)
                .replace("%min", String.valueOf(indexLeft + 18))
                .replace("%max", String.valueOf(indexRight + 18));

        mItemFiltersAge.setText(age);
        agesSelected.add(indexLeft + 18);
        agesSelected.add(indexRight + 18);
        requestParams.add("fld", "agelmt");
        // The value sent is the same formatted text shown on the row, not the two numbers on their
        // own.
        requestParams.add("val", age);

        // The range is stored locally and in the shared Filters before the request, so both
        // reflect the wheels even if the reply never arrives or fails to parse.
        ageValues = agesSelected;
        FiltersManager.getInstance().getFilters().setAge(agesSelected);
        updateSendFiltersToCloud(requestParams, (success, responseBody) -> {
            try {
                final JSONObject dataJson = new JSONObject(responseBody);
                final Integer numUsers = dataJson.getInt("numUsers");
                mFoundedUsersCounterView.setText(Integer.toString(numUsers));
                // ageDialog refers to the dialog opened most recently, which is the one holding
                // these wheels.
                ageDialog.setActionButton(DialogAction.NEUTRAL, getString(R.string.show) + " " + numUsers + " " + getString(R.string.matches));
                FiltersManager.getInstance().setNumUsers(numUsers);
                FiltersManager.getInstance().getFilters().setAge(agesSelected);
                // Re-formats the row text from the saved range and updates ageValues again.
                setAgeFilterSelectedValues(FiltersManager.getInstance().getFilters());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    };

    /**
     * Delivers the loaded Filters to onFiltersLoaded, whether they came from the cache or from the
     * server response.
     */
    private interface LoadFiltersCallback {

        void onResult(@NonNull Filters filters);

    }

}
