package com.selmevex.ui.activities;

import static com.selmevex.Launcher.shows;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitix.StickersPopup;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.StickersManager;
import com.selmevex.ui.adapters.StickerListAdapter;
import com.selmevex.ui.adapters.StickersViewPagerAdapter;
import com.selmevex.ui.dialogs.TokensDialog;
import com.selmevex.utils.Constants;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker shop against the API stand-in's three collections: Smiles (free), Hearts (150
 * tokens, featured) and Outdoors (300 tokens, the newest). The member signed up by
 * Launcher.launchSignedUp() owns none and has no tokens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerShopTest {

    private static final int ALL = 0, MINE = 5;

    /**
     * Packs cached by StickersManager, the sticky purchase event and queued croutons outlive a
     * test's screens. The server starts first: its chat server's trust store must be set before
     * StickersManager's HTTP clients set up TLS.
     */
    @Before @After public void forget() throws Exception {
        ApiServer.start(0);
        ReflectionHelpers.setStaticField(StickersManager.class, "instance", null);
        EventBus.getDefault().removeAllStickyEvents();
        Crouton.cancelAllCroutons();
    }

    /** The shop as the drawer's stickers item opens it. */
    private static StickerShopActivity fromDrawer(MainActivity main) throws Exception {
        main.navigationView.findViewById(R.id.tj_sett_stickers).performClick();
        ShadowLooper.idleMainLooper();
        return Launcher.next(StickerShopActivity.class);
    }

    /** Selects a tab and returns the names its list shows once loaded. */
    private static List<String> tab(StickerShopActivity shop, int index) throws InterruptedException {
        ((TabLayout) shop.findViewById(R.id.stickers_tabs)).getTabAt(index).select();
        Fragment page = ((StickersViewPagerAdapter) ((ViewPager) shop.findViewById(R.id.stickers_viewpager)).getAdapter()).getItem(index);
        Launcher.waitFor(() -> page.isResumed() && page.getView() != null
                && page.getView().findViewById(R.id.view_circle_progress).getVisibility() == View.GONE);
        RecyclerView list = page.getView().findViewById(R.id.sticker_recycle);
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(text(row, R.id.tv_sticker_name) + " " + text(row, R.id.tv_sticker_price));
        }
        return names;
    }

    /** Taps a row of the tab shown and returns the pack's screen once its stickers show. */
    private static StickerDetailActivity open(StickerShopActivity shop, int index, int row) throws Exception {
        tab(shop, index);
        RecyclerView list = ((StickersViewPagerAdapter) ((ViewPager) shop.findViewById(R.id.stickers_viewpager))
                .getAdapter()).getItem(index).getView().findViewById(R.id.sticker_recycle);
        list.getChildAt(row).performClick();
        StickerDetailActivity detail = Launcher.next(StickerDetailActivity.class);
        RecyclerView grid = detail.findViewById(R.id.recycle_sticker_grid);
        Launcher.waitFor(() -> grid.getChildCount() == 3);
        return detail;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String offer(StickerDetailActivity detail) {
        TokensDialog dialog = (TokensDialog) detail.getSupportFragmentManager().findFragmentByTag("TokensDialog");
        return dialog == null || dialog.getView() == null ? null : text(dialog.getView(), R.id.description);
    }

    /**
     * The drawer's shop lists the collections of each tab; from a chat the popup's add button
     * opens the shop, a free pack is got there, shows in my collections and, back in the chat, in
     * the sticker popup.
     */
    @Test public void aFreePackGotInTheShopShowsInMyCollectionsAndTheChat() throws Exception {
        MainActivity main = (MainActivity) Launcher.launchSignedUp();
        StickerShopActivity shop = fromDrawer(main);
        TabLayout tabs = shop.findViewById(R.id.stickers_tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals(shop.getString(R.string.stickers_my_collection), tabs.getTabAt(MINE).getText().toString());
        List<String> all = Arrays.asList("Smiles Free", "Hearts 150 tokens", "Outdoors 300 tokens");
        assertEquals(all, tab(shop, ALL));
        Launcher.screenshot(shop, "sticker_shop");
        assertEquals(Arrays.asList(all.get(2), all.get(1), all.get(0)), tab(shop, 1));
        assertEquals(all.subList(0, 2), tab(shop, 2));
        List<String> popular = tab(shop, 3); // most owners first, members of other tests among them
        Collections.sort(popular);
        assertEquals(Arrays.asList(all.get(1), all.get(2), all.get(0)), popular);
        assertEquals(all.subList(0, 1), tab(shop, 4));
        assertEquals(Collections.emptyList(), tab(shop, MINE));
        shop.finish();

        Map<String, String> fields = new HashMap<>();
        fields.put("nickname", "Sam");
        fields.put("gender", "1");
        fields.put("age", "1990-05-05");
        Intent intent = new Intent(main, ChatActivity.class).putExtra(ServiceManager.KEY_USER_ID, ApiServer.createUser(fields))
                .putExtra(ChatActivity.EXTRA_NICKNAME, "Sam").putExtra(Constants.KEY_USER_PIC, "");
        main.startActivityForResult(intent, UsersProfileActivity.REQUEST_CODE);
        ActivityController<ChatActivity> chatting = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity chat = chatting.get();
        Launcher.waitFor(() -> chat.recipientProfile != null);
        StickersPopup popup = ReflectionHelpers.getField(chat, "stickersPopup");
        ViewGroup packs = popup.getContentView().findViewById(R.id.stickers_popup_tabs);
        assertEquals(1, packs.getChildCount());
        chat.btnEmoji.performClick();
        popup.getContentView().findViewById(R.id.stickers_popup_add).performClick();
        chatting.pause();
        shop = Launcher.next(StickerShopActivity.class);

        StickerDetailActivity detail = open(shop, ALL, 0);
        assertEquals("Smiles", text(detail.getWindow().getDecorView(), R.id.tv_sticker_title));
        assertEquals("Round faces for every mood.", text(detail.getWindow().getDecorView(), R.id.tv_sticker_description));
        assertEquals("Free", text(detail.getWindow().getDecorView(), R.id.button_buy_sticker_pack));
        Launcher.screenshot(detail, "sticker_detail");
        detail.findViewById(R.id.button_buy_sticker_pack).performClick();
        Launcher.waitFor(() -> detail.findViewById(R.id.tv_unlocked_label).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.button_buy_sticker_pack).getVisibility());
        StickerListAdapter listed = (StickerListAdapter) ((RecyclerView) ((StickersViewPagerAdapter) ((ViewPager)
                shop.findViewById(R.id.stickers_viewpager)).getAdapter()).getItem(ALL).getView()
                .findViewById(R.id.sticker_recycle)).getAdapter();
        assertTrue(listed.getItems().get(0).isPurchased());
        detail.finish();

        assertEquals(Collections.singletonList("Smiles Free"), tab(shop, MINE));
        StickerDetailActivity owned = open(shop, MINE, 0);
        assertTrue(owned.findViewById(R.id.tv_unlocked_label).isShown());
        assertEquals(View.GONE, owned.findViewById(R.id.button_buy_sticker_pack).getVisibility());
        owned.finish();
        shop.finish();

        chatting.resume();
        assertEquals(2, packs.getChildCount());
        packs.getChildAt(1).performClick();
        RecyclerView grid = popup.getContentView().findViewById(R.id.stickers_popup_grid);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    // ---- the branches it rests on

    /**
     * A paid pack with too few tokens offers the purchase and stays locked; with enough it is
     * unlocked for its price, so the next pack's offer counts what is left.
     */
    @Test public void aPaidPackOffersThePurchaseUntilTheTokensAreThere() throws Exception {
        MainActivity main = (MainActivity) Launcher.launchSignedUp();
        StickerShopActivity shop = fromDrawer(main);
        StickerDetailActivity hearts = open(shop, ALL, 1);
        assertEquals("150 tokens", text(hearts.getWindow().getDecorView(), R.id.button_buy_sticker_pack));
        hearts.findViewById(R.id.button_buy_sticker_pack).performClick();
        Launcher.waitFor(() -> "You need 150 tokens to unlock Hearts. You have 0.".equals(offer(hearts)));
        assertTrue(hearts.findViewById(R.id.button_buy_sticker_pack).isShown());
        assertEquals(Collections.emptyList(), tab(shop, MINE));

        ApiServer.addTokens(ProfileManager.get().getUserId(), 200);
        hearts.getSupportFragmentManager().findFragmentByTag("TokensDialog").getView().findViewById(R.id.close).performClick();
        Launcher.waitFor(() -> hearts.getSupportFragmentManager().findFragmentByTag("TokensDialog") == null);
        hearts.findViewById(R.id.button_buy_sticker_pack).performClick();
        Launcher.waitFor(() -> hearts.findViewById(R.id.tv_unlocked_label).isShown());
        Launcher.waitFor(() -> shows(hearts.getWindow().getDecorView(), "You unlocked Hearts"));
        hearts.finish();

        StickerDetailActivity outdoors = open(shop, ALL, 2);
        outdoors.findViewById(R.id.button_buy_sticker_pack).performClick();
        Launcher.waitFor(() -> "You need 300 tokens to unlock Outdoors. You have 50.".equals(offer(outdoors)));
    }
}
