package com.selmevex.managers;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.selmevex.async.AsyncCursorLoading;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UsersResponse;
import com.selmevex.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The grid list and the chat unread counts. ChatDataBaseHelper is a process-wide singleton, so
 * each test clears the messages and starts a new grid list.
 */
@RunWith(RobolectricTestRunner.class)
public class GridUsersManagerTest {

    private final GridUsersManager manager = GridUsersManager.getInstance();
    private final ChatDataBaseHelper db = ChatDataBaseHelper.getInstance();

    @Before public void setUp() {
        db.clearHistory();
        manager.setUsersTypeCode(GridUsersManager.ListType.ALL);
    }

    private static ProfileModel user(String id) {
        return new Gson().fromJson("{\"userid\":\"" + id + "\",\"nickname\":\"u" + id + "\"}", ProfileModel.class);
    }

    private static UsersResponse page(String... ids) {
        ArrayList<ProfileModel> users = new ArrayList<>();
        for (String id : ids) {
            users.add(user(id));
        }
        return new UsersResponse(users, 100, "0");
    }

    @Test public void pagesAreAddedAndHandedOutListsStayAsTheyWere() {
        assertTrue(manager.loadMoreUsers(page("1", "2")));
        ArrayList<ProfileModel> first = manager.getUsersList();
        assertTrue(manager.loadMoreUsers(page("3")));
        assertFalse(manager.loadMoreUsers(page()));

        assertEquals(2, first.size());
        assertEquals(3, manager.getUsersList().size());
        assertEquals("3", manager.getUsersList().get(2).getUserid());

        manager.setUsersTypeCode(GridUsersManager.ListType.MATCHES);
        assertEquals(GridUsersManager.ListType.MATCHES, manager.getUsersTypeCode());
        assertEquals("matches", manager.getUsersTypeCode().rawValue);
        assertTrue(manager.getUsersList().isEmpty());
    }

    @Test public void loadedProfilesReplaceGridEntriesAndBlockedUsersGo() {
        manager.loadMoreUsers(page("1", "2"));
        ProfileModel preview = manager.getUserProfileFromGrid("2");
        assertNull(manager.getUserProfile("2"));

        ProfileModel full = user("2");
        manager.updateUser(full);
        assertSame(full, manager.getUserProfile("2"));
        assertSame(full, manager.getUserProfileFromGrid("2"));
        assertNotSame(preview, manager.getUsersList().get(1));

        manager.like("2");
        manager.wink("2");
        manager.addToFavorite("2");
        assertEquals(Constants.LIKE, full.getLike());
        assertEquals(Constants.WINK, full.getWink());
        assertEquals(Constants.FAVORITE_STATUS, full.getFavstatus());
        manager.removeFromFavorite("2");
        assertEquals(Constants.UNFAVOURITE_STATUS, full.getFavstatus());

        manager.updateUserStatus("2");
        assertTrue(full.isShouldUpdate());

        manager.removeBlockedUser("2");
        assertNull(manager.getUserProfile("2"));
        assertNull(manager.getUserProfileFromGrid("2"));
        assertEquals(1, manager.getUsersList().size());
        assertEquals("1", manager.getUsersList().get(0).getUserid());
    }

    @Test public void unreadCountsComeFromTheChatDatabase() {
        long now = System.currentTimeMillis();
        db.addMessageToBase("a1", "{}", "5", now, true, false, 0, false, 0, "en", false);
        db.addMessageToBase("a2", "{}", "5", now, true, false, 0, false, 0, "en", false);
        db.addMessageToBase("b1", "{}", "6", now, true, false, 0, false, 0, "en", false);
        db.addMessageToBase("c1", "{}", "6", now, false, true, 0, false, 0, "en", false);
        assertEquals(3, manager.getUnreadMessagesCount());

        manager.loadMoreUsers(page("5"));
        ProfileModel five = user("5");
        manager.setMsgcntForUser(five);
        assertEquals(2, five.getMsgcnt());
        manager.updateUser(five);

        manager.resetMessagesCountForUser("5");
        assertEquals(0, five.getMsgcnt());
        assertEquals(1, manager.getUnreadMessagesCount());

        manager.removeUserData("6");
        assertNull(manager.getUserProfile("6"));
    }

    @Test public void receiptMovesTheMessageOneStateOn() throws Exception {
        db.addMessageToBase("s1", "{}", "5", System.currentTimeMillis(), false, true, 0, false, 0, "en", false);
        View progress = new View(RuntimeEnvironment.getApplication());

        AsyncCursorLoading task = AsyncCursorLoading.load(progress, null).executeParallel(Constants.UPDATE_MESSAGE, "s1");
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, receivedState("s1"));
        assertEquals(View.GONE, progress.getVisibility());

        AsyncCursorLoading.load(null, null).executeParallel(Constants.UPDATE_MESSAGE, "s1").get(5, TimeUnit.SECONDS);
        assertEquals(2, receivedState("s1"));
    }

    private int receivedState(String stanzaId) {
        Cursor cursor = db.getMessage(stanzaId);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(cursor.getColumnIndex(ChatDataBaseHelper.COLUMN_RECEIVED));
        } finally {
            cursor.close();
        }
    }
}
