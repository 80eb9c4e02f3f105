package com.selmevex.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.selmevex.models.ProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test public void photoChecksTellRealPhotosFromTheBlankPicture() {
        assertTrue(Utils.isValidPhoto("https://img.example/u/1.jpg"));
        assertFalse(Utils.isValidPhoto((String) null));
        assertFalse(Utils.isValidPhoto(""));
        assertFalse(Utils.isValidPhoto("na"));
        assertFalse(Utils.isValidPhoto("https://img.example/" + Constants.PHOTO_STATE_BLANK));
        assertFalse(Utils.isValidPhoto(Utils.getDefPic()));
        assertFalse(Utils.isValidPhoto(Utils.getDefThumb()));

        assertFalse(Utils.isValidPhoto((ProfileModel) null));
        ProfileModel profile = new Gson().fromJson("{\"userid\":\"7\",\"pic\":\"https://img.example/7.jpg\"}", ProfileModel.class);
        assertTrue(Utils.isValidPhoto(profile));
        profile.setPic(Utils.getDefPic());
        assertFalse(Utils.isValidPhoto(profile));

        assertTrue(Utils.isGif("https://s.example/st/1.GIF?v=2"));
        assertFalse(Utils.isGif("https://s.example/st/1.png"));
        assertFalse(Utils.isGif("https://s.example/gif/1.png?f=x.gif"));
        assertFalse(Utils.isGif(null));
    }

    @Test public void requestFailedOnlyForFailedOrUnusableAnswers() {
        assertFalse(Utils.requestFailed(true, "{\"msg\":\"Winked\"}", "msg"));
        assertFalse(Utils.requestFailed(true, "{\"res\":true,\"msg\":\"Blocked\"}", "msg"));
        assertTrue(Utils.requestFailed(true, "{\"res\":false,\"msg\":\"Try later\"}", "msg"));
        assertTrue(Utils.requestFailed(true, "{\"res\":\"true\"}", "msg"));
        assertTrue(Utils.requestFailed(true, "<html>", "msg"));
        assertTrue(Utils.requestFailed(false, "500", "msg"));
        assertTrue(Utils.requestFailed(null, null, "msg"));
    }

    @Test public void smallChecks() {
        assertTrue(Utils.emailValidator("ann@mail.example"));
        assertFalse(Utils.emailValidator("ann@"));
        assertEquals(1200, Utils.getNumTokensById("tj_tokens_1200"));
        assertEquals(0, Utils.getNumTokensById("tj_tokens_chat"));
        assertEquals(2, Utils.parseProfileValues("[{\"txt\":\"Single\",\"value\":\"1\"},{\"txt\":\"Married\",\"value\":\"2\"}]").size());
        assertEquals("2", Utils.parseProfileValues("[{\"txt\":\"Single\",\"value\":\"1\"},{\"txt\":\"Married\",\"value\":\"2\"}]").get(1).getValue());
        assertEquals(0, Utils.parseProfileValues("not a list").size());
    }

    @Test public void plusNeedsAnOwnedPlusPurchase() {
        // No billing service answers here, so the user is free.
        assertFalse(Utils.isProVersion());
        assertFalse(Utils.ownsPlus(null));
        assertFalse(Utils.ownsPlus(owned(1, "tj_pro_1month", 0)));
        assertFalse(Utils.ownsPlus(owned(0, "tj_tokens_500", 0)));
        assertFalse(Utils.ownsPlus(owned(0, "tj_pro_1month", 1)));
        assertTrue(Utils.ownsPlus(owned(0, "tj_pro_1month", 0)));
    }

    private static Bundle owned(int responseCode, String sku, int purchaseState) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(sku)));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
                "{\"productId\":\"" + sku + "\",\"purchaseState\":" + purchaseState + "}")));
        return bundle;
    }
}
