package com.selmevex.ui.activities;

import static com.selmevex.Launcher.shows;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.libsourses.antistatic.spinnerwheel.WheelVerticalView;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.Filters;
import com.selmevex.models.FiltersLocation;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.services.fcm.MyFirebaseMessagingService;
import com.selmevex.ui.activities.filters.FilterLocationActivity;
import com.selmevex.ui.activities.filters.FiltersActivity;
import com.selmevex.ui.activities.settings.SettingsActivity;
import com.selmevex.ui.adapters.UsersGridRecyclerAdapter;
import com.selmevex.ui.fragments.BuyTokensFragment;
import com.selmevex.ui.fragments.SelmevexPlusInfoFragment;
import com.selmevex.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selmevex.servers.ApiServer;
import selmevex.servers.Members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The users grid against the API stand-in. Each test starts with no members but its own and with
 * the managers as a new process has them. The member signed up by Launcher.launchSignedUp() is a
 * woman in Sydney seeking men.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Gender codes of data/profile_values.json: whom the signed-up member seeks (Male), and not. */
    static final String SOUGHT = "1", OTHER = "2";

    @Before public void setUp() throws Exception {
        ApiServer.start(0);
        Members.forgetAll();
        forgetFilters();
        Crouton.cancelAllCroutons(); // queued by earlier tests' screens, they would come first
    }

    /** FiltersManager as a new process has it: nothing loaded. */
    static void forgetFilters() {
        FiltersManager.getInstance().setFilters(new Filters());
        FiltersManager.getInstance().setFiltersLocation(new FiltersLocation());
        FiltersManager.getInstance().setNumUsers(-1);
    }

    /**
     * A member with a completed profile: nickname, birth date, gender, then the given fields. Each
     * is made in a later millisecond, so "newest" and "active" (the default) order them.
     */
    static String seed(String nickname, String gender, String... fields) throws InterruptedException {
        Thread.sleep(2);
        Map<String, String> f = new HashMap<>();
        f.put("nickname", nickname);
        f.put("age", "1995-3-4");
        f.put("gender", gender);
        for (int i = 0; i < fields.length; i += 2) {
            f.put(fields[i], fields[i + 1]);
        }
        return ApiServer.createUser(f);
    }

    static List<String> grid() {
        List<String> ids = new ArrayList<>();
        for (ProfileModel p : GridUsersManager.getInstance().getUsersList()) {
            ids.add(p.getUserid());
        }
        return ids;
    }

    static MainActivity launch() throws Exception {
        return shown((MainActivity) Launcher.launchSignedUp());
    }

    /** The same member opens the app again in a new process: the launcher, then the grid. */
    static MainActivity relaunch() throws Exception {
        ProfileManager.get().setProfile(null);
        ProfileManager.get().setUserId(null);
        ProfileManager.get().setAppSettings(null);
        forgetFilters();
        ActivityController<? extends android.app.Activity> splash = Launcher.launch();
        MainActivity activity = Launcher.next(MainActivity.class);
        splash.pause().stop().destroy();
        return shown(activity);
    }

    static MainActivity shown(MainActivity activity) throws InterruptedException {
        Launcher.waitFor(() -> !activity.pullToRefreshLayout.isRefreshing()
                && activity.tjMainBlockView.getVisibility() == View.GONE);
        return activity;
    }

    @Test public void gridShowsTheMembersTheServerSelectsForTheFilters() throws Exception {
        String ann = seed("Ann", SOUGHT);
        String bea = seed("Bea", SOUGHT);
        seed("Carl", OTHER);
        Map<String, String> unfinished = new HashMap<>();
        unfinished.put("gender", SOUGHT);
        ApiServer.createUser(unfinished);
        MainActivity activity = launch();
        Launcher.waitFor(() -> grid().size() == 2);
        assertEquals(Arrays.asList(bea, ann), grid());
        Launcher.screenshot(activity, "grid");
        assertEquals(View.GONE, activity.emptyListHint.getVisibility());

        activity.tjMainGridView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(UsersProfileActivity.EXTRA_USER_POSITION, -1));
    }

    @Test public void sortTabChangesTheOrderAndIsStored() throws Exception {
        String sydney = seed("Syd", SOUGHT, "city", "101");
        String toronto = seed("Tor", SOUGHT, "city", "301");
        MainActivity activity = launch();
        Launcher.waitFor(() -> grid().size() == 2);
        assertEquals(Arrays.asList(toronto, sydney), grid());
        locate("-33.9", "151.2");

        tabs(activity).getTabAt(1).select();
        Launcher.waitFor(() -> grid().equals(Arrays.asList(sydney, toronto)));

        MainActivity again = relaunch();
        Launcher.waitFor(() -> tabs(again).getSelectedTabPosition() == 1);
    }

    static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.tabLayout_new_consult);
    }

    @Test public void filterChangeChangesTheCountAndTheGrid() throws Exception {
        String fay = seed("Fay", SOUGHT);
        String max = seed("Max", OTHER);
        MainActivity activity = launch();
        Launcher.waitFor(() -> grid().size() == 1);
        activity.findViewById(R.id.ib_main_topbar_filter).performClick();
        FiltersActivity filters = Launcher.next(FiltersActivity.class);
        TextView counter = filters.findViewById(R.id.founded_users_counter);
        Launcher.waitFor(() -> "1".equals(counter.getText().toString()));

        filters.findViewById(R.id.item_filters_showme).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1); // women too
        Launcher.waitFor(() -> "2".equals(counter.getText().toString()));
        dialog.dismiss();
        filters.onBackPressed();
        Launcher.returnResult(filters, activity);
        Launcher.waitFor(() -> grid().equals(Arrays.asList(max, fay)));
    }

    @Test public void locationFilterKeepsTheMembersWithinTheDistance() throws Exception {
        String sydney = seed("Syd", SOUGHT, "city", "101");
        String wollongong = seed("Wol", SOUGHT, "lat", "-34.42", "lon", "150.89");
        seed("Tor", SOUGHT, "city", "301");
        MainActivity activity = launch();
        locate("-33.87", "151.21");
        activity.findViewById(R.id.ib_main_topbar_filter).performClick();
        FiltersActivity filters = Launcher.next(FiltersActivity.class);
        filters.findViewById(R.id.item_filters_location).performClick();
        FilterLocationActivity location = Launcher.next(FilterLocationActivity.class);
        TextView counter = location.findViewById(R.id.founded_users_counter);

        location.findViewById(R.id.tj_sortby_near_my).performClick();
        Launcher.waitFor(() -> "1".equals(counter.getText().toString()));
        location.findViewById(R.id.tj_sortby_100).performClick();
        Launcher.waitFor(() -> "2".equals(counter.getText().toString()));
        assertTrue(((RadioButton) location.findViewById(R.id.rb_sortby_100)).isChecked());
        location.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Launcher.screenshot(location, "filter_location");
        location.onBackPressed();
        Launcher.returnResult(location, filters);
        assertEquals("Near my location, 100km",
                ((TextView) filters.findViewById(R.id.item_filters_location).findViewById(R.id.tv_settings_item_text)).getText());
        filters.onBackPressed();
        Launcher.returnResult(filters, activity);
        Launcher.waitFor(() -> grid().equals(Arrays.asList(wollongong, sydney)));
    }

    static void locate(String lat, String lon) throws InterruptedException {
        String[] located = new String[1];
        ServiceManager.get().updateLocation(lat, lon, (ok, r) -> located[0] = r);
        Launcher.waitFor(() -> located[0] != null);
    }

    @Test public void drawerShowsMeAndItsItemsLeadWhereTheySay() throws Exception {
        String fay = seed("Fay", SOUGHT);
        seed("Bea", SOUGHT);
        MainActivity activity = launch();
        String me = ProfileManager.get().getUserId();
        ApiServer.addTokens(me, 30);
        String[] done = new String[1];
        ServiceManager.get().makeFavourite(fay, true, (ok, r) -> done[0] = r);
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        TextView tokens = activity.findViewById(R.id.tj_user_cash);
        Launcher.waitFor(() -> "30".equals(tokens.getText().toString()) && done[0] != null);
        assertEquals("Alex", ((TextView) activity.findViewById(R.id.tj_user_nickname)).getText());
        Launcher.screenshot(activity, "drawer");

        click(activity, R.id.tj_sett_favorites);
        Launcher.waitFor(() -> grid().equals(Arrays.asList(fay)));
        assertEquals(activity.getString(R.string.favorites), activity.toolbar.getTitle());
        int[] lists = {R.id.tj_sett_matches, R.id.tj_sett_admirers, R.id.tj_sett_recent};
        GridUsersManager.ListType[] types = {GridUsersManager.ListType.MATCHES,
                GridUsersManager.ListType.FAVORITED, GridUsersManager.ListType.RECENT};
        for (int i = 0; i < lists.length; i++) {
            click(activity, lists[i]);
            assertEquals(types[i], GridUsersManager.getInstance().getUsersTypeCode());
            Launcher.waitFor(() -> activity.emptyListHint.getVisibility() == View.VISIBLE);
        }
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        Launcher.waitFor(() -> grid().size() == 2);

        click(activity, R.id.my_profile);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(me, ((ProfileModel) profile.getSerializableExtra("user_key")).getUserid());
        assertStarts(activity, R.id.tj_sett_stickers, StickerShopActivity.class.getName());
        assertStarts(activity, R.id.tj_sett, SettingsActivity.class.getName());
        click(activity, R.id.tj_sett_contact);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.tj_sett_tokens);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.base_main_container) instanceof BuyTokensFragment);
        activity.onBackPressed();
        click(activity, R.id.tj_sett_get_pro);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.base_main_container) instanceof SelmevexPlusInfoFragment);
    }

    /** A free member's grid: the ad slot after nine members holds a native ad. */
    @Test public void freeMembersGridShowsANativeAdInItsSlot() throws Exception {
        for (int i = 0; i < 10; i++) {
            seed("M" + i, SOUGHT);
        }
        MainActivity activity = launch();
        Launcher.waitFor(() -> grid().size() == 10);
        activity.tjMainGridView.scrollToPosition(9);
        Launcher.waitFor(() -> activity.tjMainGridView.findViewHolderForAdapterPosition(9) != null);
        TextView title = activity.tjMainGridView.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.ad_title);
        assertTrue(title.isShown());
        assertEquals("Ad", title.getText().toString());
        Launcher.screenshot(activity, "grid_native_ad");
    }

    static void click(MainActivity activity, int id) {
        activity.navigationView.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void assertStarts(MainActivity activity, int id, String activityClass) {
        click(activity, id);
        assertEquals(activityClass, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void moreMembersLoadNearTheEndUntilNoneAreLeftOrTheLimitIsReached() throws Exception {
        for (int i = 0; i < 62; i++) {
            seed("M" + i, SOUGHT);
        }
        MainActivity activity = launch();
        Launcher.waitFor(() -> grid().size() == 60);
        UsersGridRecyclerAdapter adapter = (UsersGridRecyclerAdapter) activity.tjMainGridView.getAdapter();
        activity.tjMainGridView.scrollToPosition(adapter.getItemCount() - 1);
        Launcher.waitFor(() -> grid().size() == 62);
        activity.tjMainGridView.scrollToPosition(adapter.getItemCount() - 1);
        Launcher.waitFor(() -> !adapter.isCanLoadMore());
        assertEquals(UsersGridRecyclerAdapter.TYPE_USER, adapter.getItemViewType(adapter.getItemCount() - 1));

        MainActivity again = relaunch();
        JSONObject settings = new JSONObject(Preferences.get(again).stringValue(Preferences.Key.APP_SETTINGS_JSON));
        ProfileManager.get().setAppSettings(new Gson().fromJson(settings.put("profile_limit", 60).toString(), AppSettingsModel.class));
        Launcher.waitFor(() -> grid().size() == 60);
        again.tjMainGridView.scrollToPosition(again.tjMainGridView.getAdapter().getItemCount() - 1);
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.upload_more_200), offer.getContentView().getText().toString());
        assertEquals(60, grid().size());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void extrasOfPushesAndOtherScreensOpenWhatTheyName() throws Exception {
        launch();
        String me = ProfileManager.get().getUserId();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                push().putExtra(ServiceManager.KEY_USERS, new String[]{"7", "8"})).setup();
        assertEquals(InboxActivity.class.getName(), started(main).getComponent().getClassName());
        main.newIntent(push().putExtra(ServiceManager.KEY_USER_ID, "7"));
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7", chat.getStringExtra(ServiceManager.KEY_USER_ID));
        main.newIntent(push().putExtra(ServiceManager.KEY_USER_ID, "1")
                .putExtra("type", MyFirebaseMessagingService.TYPE_PHOTO_APPROVAL));
        assertEquals(me, ((ProfileModel) started(main).getSerializableExtra("user_key")).getUserid());
        main.newIntent(new Intent().putExtra("msg", "Your profile is now on this device"));
        Launcher.waitFor(() -> shows(main.get().getWindow().getDecorView(), "Your profile is now on this device"));
        assertNull(started(main));
    }

    static Intent push() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(Constants.AFTER_PUSH_CODE, true);
    }

    static Intent started(ActivityController<MainActivity> main) {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test public void ageWheelsNarrowTheGridAndTheStoredFiltersShowInANewProcess() throws Exception {
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        seed("Kim", SOUGHT, "age", (year - 19) + "-6-15");
        String ivy = seed("Ivy", SOUGHT, "age", (year - 26) + "-6-15");
        seed("Ola", SOUGHT, "age", (year - 46) + "-6-15");
        MainActivity activity = launch();
        Launcher.waitFor(() -> grid().size() == 3);
        activity.findViewById(R.id.ib_main_topbar_filter).performClick();
        FiltersActivity filters = Launcher.next(FiltersActivity.class);
        TextView counter = filters.findViewById(R.id.founded_users_counter);
        counter.setText("");
        filters.findViewById(R.id.item_filters_age).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // the picker sends its stored range on opening; that reply lands before a wheel moves
        Launcher.waitFor(() -> "3".equals(counter.getText().toString()));
        ((WheelVerticalView) wheels.findViewById(R.id.max)).setCurrentItem(30 - 18);
        Launcher.waitFor(() -> "2".equals(counter.getText().toString()));
        ((WheelVerticalView) wheels.findViewById(R.id.min)).setCurrentItem(20 - 18);
        Launcher.waitFor(() -> "1".equals(counter.getText().toString()));
        wheels.dismiss();
        filters.onBackPressed();
        Launcher.returnResult(filters, activity);
        Launcher.waitFor(() -> grid().equals(Arrays.asList(ivy)));

        forgetFilters();
        FiltersActivity restored = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        TextView age = restored.findViewById(R.id.item_filters_age).findViewById(R.id.tv_settings_item_text);
        Launcher.waitFor(() -> "20 - 30".equals(age.getText().toString()));
        restored.findViewById(R.id.item_filters_age).performClick();
        assertEquals(30 - 18, ((WheelVerticalView) ShadowDialog.getLatestDialog().findViewById(R.id.max)).getCurrentItem());
        // the wheels' own updates are answered before the next test
        Launcher.waitForReplies();
    }

    @Test public void emptyListHintsAtTheFiltersAndAFailedLoadOffersARetry() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.emptyListHint.getVisibility());
        activity.filtersButton.performClick();
        assertEquals(FiltersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String me = ProfileManager.get().getUserId();
        ProfileManager.get().setUserId("");
        click(activity, R.id.tj_sett_favorites);
        assertEquals(View.VISIBLE, activity.tapToUpdateTV.getVisibility());
        ProfileManager.get().setUserId(me);
        String fay = seed("Fay", SOUGHT);
        ServiceManager.get().makeFavourite(fay, true, (ok, r) -> activity.tapToUpdateTV.performClick());
        Launcher.waitFor(() -> grid().equals(Arrays.asList(fay)));
        assertEquals(View.GONE, activity.tapToUpdateTV.getVisibility());
        assertEquals(View.GONE, activity.emptyListHint.getVisibility());
    }

    @Test public void aMemberBlockedInTheProfilesLeavesTheGridOnReturn() throws Exception {
        seed("Ann", SOUGHT);
        String bea = seed("Bea", SOUGHT);
        launch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.waitFor(() -> grid().size() == 2);
        main.pause().stop();
        GridUsersManager.getInstance().removeBlockedUser(bea);
        main.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.get().tjMainGridView.getAdapter().getItemCount());
        assertEquals(1, main.get().tjMainGridView.getChildCount());
    }

    @Test public void nearAPlaceKeepsTheMembersAroundTheChosenCity() throws Exception {
        String toronto = seed("Tor", SOUGHT, "city", "301");
        seed("Syd", SOUGHT, "city", "101");
        launch();
        FilterLocationActivity location = Robolectric.buildActivity(FilterLocationActivity.class).setup().get();
        location.findViewById(R.id.tj_sortby_near_specific).performClick();
        Intent pick = shadowOf(location).getNextStartedActivity();
        ProfileManager.get().setCountry("Canada,CA");
        ProfileManager.get().setCity("Toronto,301");
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, pick).setup().get();
        search.findViewById(R.id.button_search).performClick();
        Launcher.returnResult(search, location);
        TextView counter = location.findViewById(R.id.founded_users_counter);
        Launcher.waitFor(() -> "1".equals(counter.getText().toString()));
        assertEquals("Toronto, Canada", ((TextView) location.findViewById(R.id.tv_sortby_near_specific_description)).getText());
        assertEquals("Near a specific location, 50km, Toronto, Canada",
                FiltersManager.getInstance().getFiltersLocation().getLocationSubTitle());
        relaunch();
        Launcher.waitFor(() -> grid().equals(Arrays.asList(toronto)));
    }
}
