package com.selmevex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.ui.adapters.ProfileValueAdapter;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the countries ("tts" 0) or the cities of the country whose value is in "tccs" ("tts" 1),
 * as the server gives them, and narrows the list to the entries containing the typed text. A tap
 * returns RESULT_OK with "extra_data" = "text,value", the form ProfileManager reads.
 */
public class SearchLocationHelpActivity extends AppCompatActivity {

    private int type;
    private String country;
    private ProfileValueAdapter adapter;
    private EditText mSearchText;
    private TextView mEmptyView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_help);
        type = getIntent().getIntExtra("tts", SearchLocationActivity.TYPE_COUNTRIES);
        country = getIntent().getStringExtra("tccs");
        setTitle(type == SearchLocationActivity.TYPE_CITY ? R.string.city : R.string.country);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new ProfileValueAdapter(this, null, type);
        mEmptyView = (TextView) findViewById(R.id.location_empty);
        ListView list = (ListView) findViewById(R.id.location_list);
        list.setEmptyView(mEmptyView);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            ProfileValueModel item = adapter.getItem(position);
            setResult(RESULT_OK, new Intent().putExtra(SearchLocationActivity.RESULT_EXTRA,
                                                       item.getTxt() + "," + item.getValue()));
            finish();
        });
        mSearchText = (EditText) findViewById(R.id.location_search_text);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                adapter.setCriteria(s.toString());
                if (type == SearchLocationActivity.TYPE_CITY) {
                    load(s.toString());
                }
            }
        });
        load("");
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Countries come as one list. Cities are asked for with the typed text, which getcities
     * matches; a late reply to older text is narrowed to the text typed now.
     */
    private void load(String text) {
        final String key = type == SearchLocationActivity.TYPE_CITY ? "cities" : "countries";
        ResponseHandlerInterface<String> handler = (success, response) -> {
            if (!Utils.isActivityAvalible(this)) {
                return;
            }
            try {
                if (!Utils.requestFailed(success, response, key)) {
                    adapter.setList(Utils.parseProfileValues(new JSONObject(response).getJSONArray(key).toString()));
                    adapter.setCriteria(mSearchText.getText().toString());
                    mEmptyView.setText(R.string.location_no_match);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mEmptyView.setText(R.string.location_failed);
        };
        if (type == SearchLocationActivity.TYPE_CITY) {
            ServiceManager.get().getCities(country, text, handler);
        } else {
            ServiceManager.get().getCountries(handler);
        }
    }
}
