package com.selmevex.ui;

import static com.selmevex.Launcher.shows;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mopub.nativeads.RequestParameters;
import com.mopub.utils.AdRequestSettings;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.managers.InappManager;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.ChatActivity;
import com.selmevex.ui.activities.PaidChatActivity;
import com.selmevex.ui.activities.PurchaseActivity;
import com.selmevex.ui.activities.SplashActivity;
import com.selmevex.ui.activities.StickerDetailActivity;
import com.selmevex.ui.activities.settings.SettingsActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.TokensDialog;
import com.selmevex.ui.fragments.AdMobFragment;
import com.selmevex.ui.fragments.BuyTokensFragment;
import com.selmevex.ui.fragments.MoPubFragment;
import com.selmevex.ui.fragments.SelmevexPlusInfoFragment;
import com.selmevex.utils.Utils;
import com.startapp.android.publish.SDKAdPreferences;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;

import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid side for a signed-up free member, against the billing stand-in (which refuses every
 * purchase and owns only what a test records) and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchasesTest {

    /** Crouton queues its messages in a static manager, whose timers a test's end leaves pending. */
    @After public void forgetMessages() {
        Crouton.cancelAllCroutons();
    }

    /** The drawer's tokens item: balance, the free row first, the store's packs; buying is refused and said so. */
    @Test public void freeUserSeesThePacksAndIsRefused() throws Exception {
        BaseActivity main = (BaseActivity) Launcher.launchSignedUp();
        BuyTokensFragment.show(main);
        Launcher.waitFor(() -> main.findViewById(R.id.list_item) != null
                && ((ListView) main.findViewById(R.id.list_item)).getAdapter() != null
                && "0".equals(((TextView) main.findViewById(R.id.available_tokens)).getText().toString()));
        ListView list = main.findViewById(R.id.list_item);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(shows(list.getChildAt(0), main.getString(R.string.get_free_tokens)));
        assertTrue(shows(list.getChildAt(2), "US$0.99"));
        list.getChildAt(2).findViewById(R.id.buy).performClick();
        Launcher.waitFor(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.purchase_refused, 3)));
        Launcher.screenshot(main, "buy_tokens_refused");
        assertFalse(Utils.isProVersion());
    }

    /** A sticker pack the member cannot pay for: the server asks for a purchase, TokensDialog offers the pack. */
    @Test public void unlockOffersAPurchase() throws Exception {
        Launcher.launchSignedUp();
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class,
                new Intent().putExtra("StickerPackModelId", "2")).setup().get();
        Launcher.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.recycle_sticker_grid)).getChildCount() > 0);
        detail.findViewById(R.id.button_buy_sticker_pack).performClick();
        Launcher.waitFor(() -> dialog(detail) != null && shows(dialog(detail), "for US$0.99"));
        assertTrue(shows(dialog(detail), "You need 150 tokens to unlock Hearts. You have 0."));
        dialog(detail).findViewById(R.id.buy).performClick();
        Launcher.waitFor(() -> shows(detail.getWindow().getDecorView(), detail.getString(R.string.purchase_refused, 3)));
        assertTrue(shows(dialog(detail), "for US$0.99"));
    }

    /** The upgrade screen's Plus products; a Plus purchase recorded in the store is restored by the server. */
    @Test public void aRecordedPurchaseReachesTheServer() throws Exception {
        BaseActivity main = (BaseActivity) Launcher.launchSignedUp();
        main.getSupportFragmentManager().beginTransaction()
                .add(main.getSharedFragmentId(), new SelmevexPlusInfoFragment()).commitNow();
        main.findViewById(R.id.get_pro).performClick();
        PurchaseActivity purchase = Launcher.next(PurchaseActivity.class);
        Launcher.waitFor(() -> ((ListView) purchase.findViewById(R.id.list_subscriptions)).getAdapter() != null);
        String token = IInAppBillingService.Stub.recordPurchase("tj_pro_3months", "inapp");
        try {
            purchase.findViewById(R.id.restore).performClick();
            Launcher.waitFor(() -> "Selmevex Plus is active on your account".equals(ShadowToast.getTextOfLatestToast()));
            // The app starts again; it is not brought up here, so nothing asks billing while Plus is owned.
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            IInAppBillingService.Stub.asInterface(null).consumePurchase(3, purchase.getPackageName(), token);
        }
    }

    /** Settings (a screen whose shouldShowAd is true): the banner below the screen, not under it. */
    @Test public void theBannerShowsForAFreeUser() throws Exception {
        Launcher.launchSignedUp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Launcher.waitFor(() -> shows(settings.findViewById(R.id.ad_container), "Ad"));
        assertEquals(R.id.ad_container, ((RelativeLayout.LayoutParams) settings.findViewById(R.id.base_main_container)
                .getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
        Launcher.screenshot(settings, "banner");
    }

    // ---- the branches these rest on

    /** Restore asks nothing with nothing owned, the server refuses a token pack as Plus; buy refused; back to free. */
    @Test public void plusScreenRestoresOnlyAPurchaseTheServerAccepts() throws Exception {
        BaseActivity main = (BaseActivity) Launcher.launchSignedUp();
        Utils.startNewActivity(main);
        PurchaseActivity purchase = Launcher.next(PurchaseActivity.class);
        ListView list = purchase.findViewById(R.id.list_subscriptions);
        Launcher.waitFor(() -> list.getAdapter() != null);
        assertEquals(4 + 1, list.getAdapter().getCount());
        assertFalse(purchase.findViewById(R.id.text_exp).isShown());
        purchase.findViewById(R.id.restore).performClick();
        Launcher.waitFor(() -> purchase.getString(R.string.restore_fail_invalid).equals(ShadowToast.getTextOfLatestToast()));
        String token = IInAppBillingService.Stub.recordPurchase("tj_tokens_500", "inapp");
        try {
            ShadowToast.reset();
            purchase.findViewById(R.id.restore).performClick();
            Launcher.waitFor(() -> purchase.getString(R.string.restore_fail_invalid).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            IInAppBillingService.Stub.asInterface(null).consumePurchase(3, purchase.getPackageName(), token);
        }
        list.getChildAt(0).findViewById(R.id.buy).performClick();
        Launcher.waitFor(() -> shows(purchase.getWindow().getDecorView(), purchase.getString(R.string.purchase_refused, 3)));
        purchase.findViewById(R.id.back_free).performClick();
        assertTrue(purchase.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The dialog's one-pack lookup leaves the shop's list whole; another screen's result is no purchase. */
    @Test public void billingHandsEachResultToTheCallerThatAsked() throws Exception {
        BaseActivity main = (BaseActivity) Launcher.launchSignedUp();
        new TokensDialog.Builder(main).setTitle("Get tokens").setButton2(main.getString(R.string.view_other_packages))
                .setItemId("tj_tokens_500").show();
        Launcher.waitFor(() -> dialog(main) != null && shows(dialog(main), "for US$0.99"));
        dialog(main).findViewById(R.id.second_button).performClick();
        Launcher.waitFor(() -> main.findViewById(R.id.list_item) != null
                && ((ListView) main.findViewById(R.id.list_item)).getAdapter() != null);
        ListView list = main.findViewById(R.id.list_item);
        assertEquals(5 + 1, list.getAdapter().getCount());
        list.getChildAt(1).findViewById(R.id.buy).performClick();
        Launcher.waitFor(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.purchase_refused, 3)));
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** The paid-chat screen as ChatActivity opens it: a refused purchase does not pass the gate. */
    @Test public void paidChatStaysWhenThePurchaseIsRefused() throws Exception {
        Launcher.launchSignedUp();
        PaidChatActivity paid = Robolectric.buildActivity(PaidChatActivity.class,
                new Intent().putExtra(PaidChatActivity.EXTRA_BUNDLE_PROFILE_PIC, "")).setup().get();
        Launcher.waitFor(() -> "for US$0.99".equals(((TextView) paid.findViewById(R.id.tv_price)).getText().toString()));
        paid.findViewById(R.id.btn_subscribe).performClick();
        Launcher.waitFor(() -> shows(paid.getWindow().getDecorView(), paid.getString(R.string.purchase_refused, 3)));
        assertFalse(paid.isFinishing());
    }

    /**
     * The shop's row 0: the rewards the app settings name, each given by the server: the sign-in
     * once a day, and another member's invitation code (not my own) for that member.
     */
    @Test public void freeTokensGiveTheRewardsTheSettingsName() throws Exception {
        BaseActivity main = (BaseActivity) Launcher.launchSignedUp();
        String bea = ApiServer.createUser(Collections.singletonMap("nickname", "Bea"));
        BuyTokensFragment.show(main);
        Launcher.waitFor(() -> main.findViewById(R.id.list_item) != null
                && ((ListView) main.findViewById(R.id.list_item)).getAdapter() != null);
        ListView list = main.findViewById(R.id.list_item);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Launcher.waitFor(() -> main.findViewById(R.id.free_sign_in) != null);
        View root = main.getWindow().getDecorView();
        assertTrue(shows(root, main.getString(R.string.free_sign_in_text, 2)));
        assertTrue(shows(root, main.getString(R.string.free_video_text, 5)));
        View signIn = main.findViewById(R.id.free_sign_in).findViewById(R.id.buy);
        signIn.performClick();
        Launcher.waitFor(() -> shows(root, "You got 2 tokens for signing in today")
                && shows(root, main.getString(R.string.free_balance, 2)));
        Launcher.screenshot(main, "free_tokens");
        Crouton.cancelAllCroutons();
        signIn.performClick();
        Launcher.waitFor(() -> shows(root, "You already got your tokens for today. Come back tomorrow!"));
        assertTrue(shows(root, main.getString(R.string.free_balance, 2)));

        EditText code = main.findViewById(R.id.invite_code);
        code.setText(Utils.getUserId());
        Crouton.cancelAllCroutons();
        main.findViewById(R.id.accept_invite).performClick();
        Launcher.waitFor(() -> shows(root, "This is your own invitation code"));
        code.setText(bea);
        Crouton.cancelAllCroutons();
        main.findViewById(R.id.accept_invite).performClick();
        Launcher.waitFor(() -> shows(root, "Bea got 20 tokens for inviting you"));
        try (InputStream in = new URL(ApiServer.start(0) + "/tokens/getUserTokens?userid=" + bea).openStream()) {
            assertEquals(20, new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("tokens"));
        }
    }

    /** ads_slide_up: the snapshot animation ends with the banner shown below the screen. */
    @Test public void bannerSlidesUpWhenTheSettingsAskForIt() throws Exception {
        Launcher.launchSignedUp();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Preferences.put(app).stringValue(Preferences.Key.APP_SETTINGS_JSON,
                Preferences.get(app).stringValue(Preferences.Key.APP_SETTINGS_JSON).replace("\"ads_slide_up\":false", "\"ads_slide_up\":true"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A snapshot of the banner grows in its place; then the banner itself shows, below the screen.
        Launcher.waitFor(() -> settings.findViewById(R.id.adView_container).getAlpha() == 1f);
        assertFalse(settings.findViewById(R.id.template_ad).isShown());
        assertTrue(shows(settings.findViewById(R.id.adView_container), "Ad"));
        assertEquals(R.id.ad_container, ((RelativeLayout.LayoutParams) settings.findViewById(R.id.base_main_container)
                .getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
    }

    /** The ad requests carry the member's age, gender and location; the AdMob banner shows. */
    @Test public void adsCarryTheMembersAgeGenderAndLocation() throws Exception {
        BaseActivity main = (BaseActivity) Launcher.launchSignedUp();
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(13.75);
        here.setLongitude(100.5);
        // Newer than the fix in Sydney that the device signed up with.
        here.setTime(System.currentTimeMillis());
        // The device's location as the app's location client reads it (the client outlives a test).
        ShadowLocationManager gps = shadowOf((android.location.LocationManager) LocationManager.getInstance().getClient()
                .getContext().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        Launcher.waitFor(() -> LocationManager.getInstance().getLastKnownLocation() != null);
        int age = ProfileManager.get().getProfile().getAge();
        assertTrue(age > 30);
        RequestParameters params = MoPubFragment.getRequestParams();
        assertEquals("gender:f,city:Sydney,age:" + age, params.getKeywords());
        assertEquals(100.5, params.getLocation().getLongitude(), 1e-9);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(age, SDKAdPreferences.Gender.FEMALE)),
                new java.util.HashSet<>(AdRequestSettings.addAppStartExtras(new java.util.HashMap<>()).values()));
        main.getSupportFragmentManager().beginTransaction().add(R.id.ad_container, new AdMobFragment()).commitNow();
        Launcher.waitFor(() -> shows(main.findViewById(R.id.ad_container), "Ad"));
    }

    /** chat_subscription 1 from the server: a chat opened before billing connects finds the owned chat subscription. */
    @Test public void chatAsksBillingForItsSubscriptionOnceConnected() throws Exception {
        JsonObject app = ((JsonObject) ReflectionHelpers.getStaticField(ApiServer.class, "settings")).getAsJsonObject("app_settings");
        app.addProperty("chat_subscription", 1);
        String token = IInAppBillingService.Stub.recordPurchase(InappManager.Subscriptions.SUBS_TEST, "subs");
        try {
            Activity main = Launcher.launchSignedUp();
            // A photo of hers, loaded as the app's first load does: a member with none is asked for one first.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            ApiServer.addPhoto(ProfileManager.get().getUserId(), png.toByteArray(), true);
            String[] reply = new String[1];
            ServiceManager.get().appLoadWithSuccess((ok, data) -> reply[0] = data);
            Launcher.waitFor(() -> reply[0] != null);
            ProfileManager.get().setProfile(new Gson().fromJson(new JSONObject(reply[0])
                    .getJSONObject(ServiceManager.KEY_USER_INFO).toString(), ProfileModel.class));
            InappManager.release(); // as in this new process, nothing has bound billing yet
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)
                    .putExtra(ServiceManager.KEY_USER_ID, ApiServer.createUser(new HashMap<>()))).setup().get();
            Launcher.waitFor(() -> chat.hasChatSubscription);
        } finally {
            app.addProperty("chat_subscription", 0);
            IInAppBillingService.Stub.asInterface(null).consumePurchase(3, "com.selmevex", token);
        }
    }

    static View dialog(BaseActivity activity) {
        TokensDialog dialog = (TokensDialog) activity.getSupportFragmentManager().findFragmentByTag("TokensDialog");
        return dialog == null ? null : dialog.getView();
    }
}
