package com.selmevex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.SignUp;
import com.selmevex.utils.Utils;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.ui.fragments.wizard.ImportantInfoFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a country and a city, from the sign-up wizard's location row (request code 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    private String base;
    private String userId;

    /** A member on the server, its id stored and its profile loaded as start-up does. */
    @Before public void signUp() throws Exception {
        base = ApiServer.start(0);
        userId = ApiServer.createUser(Collections.singletonMap("nickname", "Ann"));
        Preferences.put(RuntimeEnvironment.getApplication()).stringValue(Preferences.Key.USER_ID, userId);
        ProfileManager.get().setUserId(userId);
        ProfileManager.get().setProfile(null);
        ProfileManager.get().setCountry(null);
        ServiceManager.get().appLoadWithSuccess((success, data) -> {
            try {
                ProfileManager.get().setProfile(new Gson().fromJson(
                        new JSONObject(data).getJSONObject("user_info").toString(), ProfileModel.class));
            } catch (Exception e) {
                throw new AssertionError(data, e);
            }
        });
        Launcher.waitFor(() -> ProfileManager.get().hasUserProfile());
    }

    @Test public void wizardStoresTheCityPickedByTypingPartOfTheNames() throws Exception {
        StartWizardActivity host = SignUp.toWizard();
        userId = Utils.getUserId();
        SettingsProfileItemLayout row = host.findViewById(R.id.item_location);
        row.performClick();
        SearchLocationActivity search = Launcher.next(SearchLocationActivity.class);
        assertEquals("the wizard's screen has no banner", 0,
                     ((ViewGroup) search.findViewById(R.id.ad_container)).getChildCount());

        pick(search, R.id.textView_country, "ranc", "France");
        pick(search, R.id.textView_city, "par", "Paris");
        search.findViewById(R.id.button_search).performClick();
        Launcher.returnResult(search, host);

        assertEquals("France, Paris", row.getText());
        Launcher.waitFor(() -> "Paris".equals(serverCity()));
    }

    @Test public void searchNeedsCountryAndCityAndTheStoredCityComesBack() throws Exception {
        SearchLocationActivity search = openSearch();
        click(search, R.id.textView_city);
        assertNull("no city list without a country",
                   shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        pick(search, R.id.textView_country, "ger", "Germany");
        click(search, R.id.button_search);
        assertFalse("no city yet", search.isFinishing());
        pick(search, R.id.textView_city, "ber", "Berlin");
        search.findViewById(R.id.button_search).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // A new process: only Preferences hold the choice.
        ProfileManager.get().setCountry(null);
        search = openSearch();
        assertEquals("Berlin", ((TextView) search.findViewById(R.id.textView_city)).getText().toString());
        // A new country drops the city of the old one, here and after a restart.
        pick(search, R.id.textView_country, "spa", "Spain");
        ProfileManager.get().setCountry(null);
        search = openSearch();
        assertEquals("Spain", ((TextView) search.findViewById(R.id.textView_country)).getText().toString());
        assertEquals("", ((TextView) search.findViewById(R.id.textView_city)).getText().toString());
    }

    @Test public void typedTextNarrowsTheListAndCitiesAreThoseOfTheCountry() throws Exception {
        SearchLocationHelpActivity help = openHelp(SearchLocationActivity.TYPE_COUNTRIES, null);
        ListView list = help.findViewById(R.id.location_list);
        EditText text = help.findViewById(R.id.location_search_text);
        Launcher.waitFor(() -> list.getCount() == 10);
        text.setText("AN");
        assertEquals(Arrays.asList("Canada", "Germany", "France"), names(list));
        text.setText("xyz");
        assertEquals(0, list.getCount());
        TextView empty = help.findViewById(R.id.location_empty);
        assertTrue(empty.isShown());
        assertEquals(help.getString(R.string.location_no_match), empty.getText().toString());
        text.setText("");
        assertEquals(10, list.getCount());

        help = openHelp(SearchLocationActivity.TYPE_CITY, "DE");
        ListView cities = help.findViewById(R.id.location_list);
        Launcher.waitFor(() -> cities.getCount() == 3);
        ((EditText) help.findViewById(R.id.location_search_text)).setText("bur");
        Launcher.waitFor(() -> names(cities).equals(Collections.singletonList("Hamburg")));
    }

    private SearchLocationActivity openSearch() {
        return Robolectric.buildActivity(SearchLocationActivity.class, new Intent()
                .putExtra(SearchLocationActivity.REQUEST_CODE_EXTRA_KEY, ImportantInfoFragment.WIZARD_ACTIVITY_LOCATION_SEARCH))
                .setup().get();
    }

    private SearchLocationHelpActivity openHelp(int type, String country) {
        return Robolectric.buildActivity(SearchLocationHelpActivity.class,
                new Intent().putExtra("tts", type).putExtra("tccs", country)).setup().get();
    }

    /** Taps a row of the search screen, types into the list it opens and taps the one entry left. */
    private static void pick(SearchLocationActivity search, int rowId, String typed, String name) throws Exception {
        search.findViewById(rowId).performClick();
        SearchLocationHelpActivity help = Launcher.next(SearchLocationHelpActivity.class);
        ((EditText) help.findViewById(R.id.location_search_text)).setText(typed);
        ListView list = help.findViewById(R.id.location_list);
        Launcher.waitFor(() -> names(list).equals(Collections.singletonList(name)));
        shadowOf(list).clickFirstItemContainingText(name);
        Launcher.returnResult(help, search);
        assertEquals(name, ((TextView) search.findViewById(rowId)).getText().toString());
    }

    /** A tap; the looper then runs, as between a user's taps (ButterKnife drops a tap in the same frame). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((ProfileValueModel) list.getItemAtPosition(i)).getTxt());
        }
        return out;
    }

    /** The city the server holds for the member. */
    private String serverCity() {
        try (InputStream in = new URL(base + "/mapps/getUserProfile?userid=" + userId).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("user_info").getString("city");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
