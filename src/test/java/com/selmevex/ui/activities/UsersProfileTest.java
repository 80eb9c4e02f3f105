package com.selmevex.ui.activities;

import static com.selmevex.Launcher.png;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnykov.fab.FloatingActionButton;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.LocalNotificationModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.receivers.ChatMessageReceiver;
import com.selmevex.ui.dialogs.TokensDialog;
import com.selmevex.ui.fragments.UserProfileFragment;
import com.selmevex.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;


import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Other members' profiles, entered as the grid enters them: the grid list loaded into
 * GridUsersManager, then UsersProfileActivity with the tapped position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersProfileTest {

    private String base;
    private Activity main;
    private String me;
    /** Lia has a public and a private photo; Zoe has one public photo. */
    private String lia, zoe;

    @Before public void signUp() throws Exception {
        // The grid's own first load lands before a test loads the list it enters from.
        main = MainActivityTest.shown((MainActivity) Launcher.launchSignedUp());
        base = ApiServer.start(0);
        me = ProfileManager.get().getUserId();
        zoe = member("Zoe", "1994-2-2", Color.BLUE, null);
        lia = member("Lia", "1992-3-4", new Color(0xC0, 0x40, 0x60), new Color(0x20, 0x90, 0x40));
    }

    @Test public void profileAndPhotosAreShownAndTheViewIsCounted() throws Exception {
        call("mapps/updateLocationByCity", me, "city=601");
        UsersProfileActivity pager = openFromGrid(lia);
        View page = page(pager, lia);
        Launcher.waitFor(() -> "Lia".equals(text(page, R.id.tj_user_nickname)));
        assertEquals("Single", text(page, R.id.tj_user_relationship));
        assertEquals("Dating", text(page, R.id.tj_user_looking));
        assertEquals("Paris, France", text(page, R.id.tj_user_location));
        assertFalse("no distance in the same place", page.findViewById(R.id.tj_user_distance).isShown());
        RecyclerView thumbs = page.findViewById(R.id.thumbs_grid);
        Launcher.waitFor(() -> thumbs.isShown() && thumbs.getAdapter().getItemCount() == 1);
        assertTrue("the private photo is offered blurred", page.findViewById(R.id.private_image_lt).isShown());
        Launcher.waitFor(() -> ids(call("mapps/getUsersListNew", lia, "ltype=5&limit=0")).contains(me));
        Launcher.screenshot(pager, "profile");
        // Scrolled down, the chat button slides away (the animation runs as frames are drawn).
        page.findViewById(R.id.scrollView).scrollTo(0, 200);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(((FloatingActionButton) page.findViewById(R.id.fab)).isVisible());

        click(page, R.id.top_image);
        assertTrue("full-screen viewer", pager.findViewById(R.id.photo_viewer).isShown());
        assertFalse("a public photo has no rating",
                pager.findViewById(R.id.photo_viewer).findViewById(R.id.ratingBar).isShown());
    }

    @Test public void privatePhotoUnlockedWithTokensIsRatedInTheViewer() throws Exception {
        ApiServer.addTokens(me, 500);
        UsersProfileActivity pager = openFromGrid(lia);
        View page = loaded(pager, lia);
        click(page, R.id.private_image_lt);
        Launcher.waitFor(() -> page.findViewById(R.id.buy_by_tokens).isShown());
        assertEquals("50", text(page, R.id.unlock_price));
        click(page, R.id.buy_by_tokens);
        RecyclerView thumbs = page.findViewById(R.id.thumbs_grid);
        Launcher.waitFor(() -> thumbs.getAdapter().getItemCount() == 2);
        assertFalse(page.findViewById(R.id.unlock_private_content).isShown());

        thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(page, R.id.top_image);
        RatingBar rating = pager.findViewById(R.id.photo_viewer).findViewById(R.id.ratingBar);
        assertTrue(rating.isShown());
        touch(rating, 0.7f);
        Launcher.waitFor(() -> votes(lia) == 1);
        assertEquals(4.0, call("photos/getUserPhotos", me, "userid2=" + lia).getDouble("rating"), 0.01);
    }

    @Test public void winkLikeAndFavouriteAreStoredAndShown() throws Exception {
        UsersProfileActivity pager = openFromGrid(zoe);
        View page = loaded(pager, zoe);
        click(page, R.id.winkLt);
        click(page, R.id.likeLt);
        click(page, R.id.favLt);
        Launcher.waitFor(() -> {
            JSONObject p = profileOnServer(zoe);
            return p.optInt("wink") == 1 && p.optInt("like") == 1 && p.optInt("favstatus") == 1;
        });
        assertTrue(checked(page, R.id.wink_button) && checked(page, R.id.like_button) && checked(page, R.id.favorite_button));

        click(page, R.id.favLt);
        Launcher.waitFor(() -> profileOnServer(zoe).optInt("favstatus") == 0);
        assertFalse(checked(page, R.id.favorite_button));
        Launcher.waitFor(() -> GridUsersManager.getInstance().getUserProfile(zoe).getFavstatus() == Constants.UNFAVOURITE_STATUS);
    }

    @Test public void anUnpaidMemberIsOfferedTokensAndTheirPurchaseReachesThePage() throws Exception {
        UsersProfileActivity pager = openFromGrid(lia);
        View page = loaded(pager, lia);
        click(page, R.id.private_image_lt);
        Launcher.waitFor(() -> page.findViewById(R.id.buy_by_tokens).isShown());
        click(page, R.id.buy_by_tokens);
        Launcher.waitFor(() -> pager.getSupportFragmentManager().findFragmentByTag("TokensDialog") != null);
        TokensDialog offer = (TokensDialog) pager.getSupportFragmentManager().findFragmentByTag("TokensDialog");
        idle();
        assertEquals("You need 50 tokens to unlock the private photos of Lia. You have 0.",
                text(offer.getView(), R.id.description));
        assertFalse("nothing unlocked", call("photos/getUserPhotos", me, "userid2=" + lia).getBoolean("isUnlocked"));

        // The member buys tokens; the dialog reports to its activity as TokensDialog does.
        ApiServer.addTokens(me, 500);
        ((TokensDialog.TokensDialogResult) offer.getActivity()).onTokensResult(2212, true, new Bundle());
        RecyclerView thumbs = page.findViewById(R.id.thumbs_grid);
        Launcher.waitFor(() -> thumbs.getAdapter().getItemCount() == 2);
        assertFalse(page.findViewById(R.id.unlock_private_content).isShown());
        assertFalse("no locked preview left", page.findViewById(R.id.private_image_lt).isShown());
        assertTrue(call("photos/getUserPhotos", me, "userid2=" + lia).getBoolean("isUnlocked"));
    }

    @Test public void aBannerForAnotherMemberOpensTheirProfileWithAnEmptyGrid() throws Exception {
        UsersProfileActivity pager = openFromGrid(zoe);
        loaded(pager, zoe);
        pager.sendBroadcast(new Intent(ChatMessageReceiver.ACTION_NEW_MESSAGE)
                .putExtra(ServiceManager.KEY_USER_ID, lia)
                .putExtra(ChatMessageReceiver.EXTRA_NOTIFICATION_DATA, new LocalNotificationModel(
                        LocalNotificationModel.LocalNotificationType.UserAction, lia, "Lia winked at you")));
        View banner = pager.findViewById(R.id.local_notification_layout);
        Launcher.waitFor(() -> banner != null && banner.isShown());
        banner.performClick();
        GridUsersManager.getInstance().setUsersTypeCode(GridUsersManager.ListType.ALL);

        UsersProfileActivity other = Launcher.next(UsersProfileActivity.class);
        assertFalse(other.isFinishing());
        assertEquals("Lia", text(loaded(other, lia), R.id.tj_user_nickname));
    }

    @Test public void chatButtonStartsTheChatAndABlockClosesThePager() throws Exception {
        UsersProfileActivity pager = openFromGrid(lia);
        View page = loaded(pager, lia);
        click(page, R.id.fab);
        ShadowActivity.IntentForResult chat = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals(36, chat.requestCode);
        assertEquals(lia, chat.intent.getStringExtra("userid"));
        assertEquals("Lia", chat.intent.getStringExtra("nick"));
        assertNotNull(chat.intent.getStringExtra("user_thump_pic"));

        shadowOf(pager).receiveResult(chat.intent, Constants.RESULT_BLOCKED, new Intent());
        assertTrue(pager.isFinishing());
        assertEquals(362, shadowOf(pager).getResultCode());
    }

    @Test public void pagingCountsViewsShowsNativeAdsAndLoadsMoreNearTheEnd() throws Exception {
        String ivy = member("Ivy", "1991-1-1", Color.ORANGE, null), eva = member("Eva", "1993-1-1", Color.MAGENTA, null);
        for (String id : new String[]{lia, zoe, ivy, eva}) {
            call("mapps/makeFavorite", me, "userid2=" + id);
        }
        loadGrid(GridUsersManager.ListType.FAVORITES);
        UsersProfileActivity pager = openAt(3);
        call("mapps/makeFavorite", me, "userid2=" + member("Ada", "1990-1-1", Color.CYAN, null));
        ViewPager viewPager = pager.findViewById(R.id.pager);
        assertEquals(4, viewPager.getAdapter().getCount());
        viewPager.setCurrentItem(1, false);
        Launcher.waitFor(() -> viewPager.getAdapter().getCount() == 5);
        assertEquals(5, GridUsersManager.getInstance().getUsersList().size());
        String shown = GridUsersManager.getInstance().getUsersList().get(1).getUserid();
        Launcher.waitFor(() -> ids(call("mapps/getUsersListNew", shown, "ltype=5&limit=0")).contains(me));
        ViewGroup ad = loaded(pager, shown).findViewById(R.id.nativeAdContainer);
        assertTrue(ad.isShown() && ad.getChildCount() == 1);

        // An interstitial within ten page changes (the count goes on across screens).
        for (int i = 0; i < 10 && !interstitialShown(); i++) {
            viewPager.setCurrentItem(2 - i % 2, false);
            idle();
        }
        assertTrue(interstitialShown());
    }

    // ---- helpers

    /**
     * A member with a public photo and, if privateColor is given, a private one; returns the id.
     * The signed-up member (SignUp) is a woman seeking men, so this is a man seeking women: the
     * grid of all members, which her seeking filters, lists him.
     */
    private String member(String nick, String dob, Color publicColor, Color privateColor) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("nickname", nick);
        fields.put("age", dob);
        fields.put("gender", "1");
        fields.put("seeking", "2");
        fields.put("relationship", "1");
        fields.put("lookingfor", "2");
        fields.put("city", "601");
        String id = ApiServer.createUser(fields);
        ApiServer.addPhoto(id, png(publicColor), true);
        if (privateColor != null) {
            ApiServer.addPhoto(id, png(privateColor), false);
        }
        return id;
    }

    /** As the grid does: the list of all members loaded, then the pager opened at the tapped member. */
    private UsersProfileActivity openFromGrid(String userId) throws Exception {
        List<ProfileModel> list = loadGrid(GridUsersManager.ListType.ALL);
        int pos = 0;
        while (!list.get(pos).getUserid().equals(userId)) {
            pos++;
        }
        return openAt(pos);
    }

    private static List<ProfileModel> loadGrid(GridUsersManager.ListType type) throws Exception {
        GridUsersManager grid = GridUsersManager.getInstance();
        grid.setUsersTypeCode(type);
        boolean[] done = new boolean[1];
        ServiceManager.get().getUsersList(type, "0", (ok, response) -> done[0] = grid.loadMoreUsers(response));
        Launcher.waitFor(() -> done[0]);
        return grid.getUsersList();
    }

    /** The grid adapter's tap at this position. */
    private UsersProfileActivity openAt(int pos) throws Exception {
        main.startActivity(new Intent(main, UsersProfileActivity.class)
                .putExtra(UsersProfileActivity.EXTRA_USER_POSITION, pos).putExtra("limit", -1));
        return Launcher.next(UsersProfileActivity.class);
    }

    private static View page(UsersProfileActivity pager, String userId) throws Exception {
        Fragment[] found = new Fragment[1];
        Launcher.waitFor(() -> {
            for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserProfileFragment && f.getView() != null
                        && userId.equals(f.getArguments().getString(UserProfileFragment.USER_POS_KEY))) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0].getView();
    }

    /** The member's page once their profile and photos are shown. */
    private static View loaded(UsersProfileActivity pager, String userId) throws Exception {
        View page = page(pager, userId);
        Launcher.waitFor(() -> page.findViewById(R.id.thumbs_grid).getVisibility() == View.VISIBLE);
        return page;
    }

    /** A tap; the looper then runs, as between a user's taps (ButterKnife drops a tap in the same frame). */
    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float fraction) {
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static boolean interstitialShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.content);
        View ad = content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
        return ad instanceof TextView && "Ad".contentEquals(((TextView) ad).getText());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean checked(View page, int id) {
        return ((ToggleButton) page.findViewById(id)).isChecked();
    }

    private JSONObject profileOnServer(String userId) {
        try {
            return call("mapps/getProfiles", me, "userids=" + userId).getJSONArray("users").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int votes(String userId) {
        return call("photos/getUserPhotos", me, "userid2=" + userId).optInt("votes");
    }

    private static List<String> ids(JSONObject list) {
        List<String> out = new ArrayList<>();
        JSONArray users = list.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            out.add(users.optJSONObject(i).optString("userid"));
        }
        return out;
    }

    /** What the server answers userId for this endpoint. */
    private JSONObject call(String path, String userId, String query) {
        try (InputStream in = new URL(base + "/" + path + "?userid=" + userId + "&" + query).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
