package com.selmevex.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.services.ChatService;
import com.selmevex.ui.adapters.InboxAdapter;
import com.selmevex.utils.Constants;


import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;


import selmevex.servers.ApiServer;
import selmevex.servers.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox of Alex (the member the app's sign-up makes, here with a photo), with Ben and Carl
 * writing from their own phones (plain Smack clients on the same prosody). Ben is her favorite;
 * Carl is online.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {

    private ChatService service;
    private android.app.Activity main;
    private String me;
    private Phone ben, carl;

    @Before public void signUp() throws Exception {
        service = Launcher.bound(ChatService.class);
        main = Launcher.launchSignedUp();
        // a new device keeps no conversations of earlier tests
        ChatDataBaseHelper.getInstance().clearHistory();
        me = ProfileManager.get().getUserId();
        Launcher.withPhoto(me);
        ben = man("Ben");
        carl = man("Carl");
        call("onlinestatus", carl.id, "status=1");
        call("makeFavorite", me, "userid2=" + ben.id);
    }

    @After public void signOut() throws Exception {
        service.onUnbind(new Intent());
        until(() -> !ChatManager.get().isConnectedOrConnecting());
        ReflectionHelpers.setField(AbstractXMPPConnection.class,
                ReflectionHelpers.getField(ChatManager.get(), "connection"), "wasAuthenticated", false);
        for (Phone phone : new Phone[]{ben, carl}) {
            if (phone != null) {
                phone.xmpp.disconnect();
            }
        }
        // the filter and the observers outlive a screen, as they would in the process
        ReflectionHelpers.setStaticField(InboxAdapter.class, "listType", Constants.ALL_INBOX);
        ChatDataBaseHelper.getInstance().dbListeners.clear();
    }

    private static Phone man(String nickname) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("nickname", nickname);
        fields.put("gender", "1");
        fields.put("age", "1990-03-01");
        return new Phone(fields).online();
    }

    /** A member's own call to the server. */
    private static void call(String action, String userId, String query) throws Exception {
        try (InputStream in = new URL(ApiServer.start(0) + "/mapps/" + action + "?userid=" + userId + "&" + query).openStream()) {
            assertEquals('{', in.read());
        }
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        Launcher.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A text from the phone to Alex as the app sends one; returns once the app has stored it. */
    private void write(Phone from, String text) throws Exception {
        int before = history(from.id);
        Message message = new Message(from.jid(me), Message.Type.chat);
        message.setBody(text);
        message.addExtension(new DeliveryReceiptRequest());
        JivePropertiesManager.addProperty(message, "text", text);
        JivePropertiesManager.addProperty(message, "m_type", 0);
        from.xmpp.sendStanza(message);
        until(() -> history(from.id) == before + 1);
    }

    private static int history(String userId) {
        try (Cursor cursor = ChatDataBaseHelper.getInstance().getChatHistoryIDsForUser(userId)) {
            return cursor.getCount();
        }
    }

    /** Opens the chat as a profile's chat button does. */
    private ChatActivity openChat(Phone with) throws Exception {
        main.startActivityForResult(new Intent(main, ChatActivity.class)
                .putExtra(ServiceManager.KEY_USER_ID, with.id), UsersProfileActivity.REQUEST_CODE);
        ChatActivity chat = Launcher.next(ChatActivity.class);
        until(() -> chat.recipientProfile != null);
        return chat;
    }

    /** Opens Carl's chat and taps its inbox button; returns the inbox once its rows have names. */
    private InboxActivity inboxFromCarlsChat() throws Exception {
        openChat(carl).findViewById(R.id.actionbar_inbox_button).performClick();
        return shown(Launcher.next(InboxActivity.class));
    }

    private static InboxActivity shown(InboxActivity inbox) throws InterruptedException {
        until(() -> rows(inbox).size() == 2 && !rows(inbox).contains("null"));
        return inbox;
    }

    /** The rows as the user sees them: "nick: last message (unread)". */
    private static List<String> rows(InboxActivity inbox) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < inbox.adapter.getCount(); i++) {
            View row = inbox.adapter.getView(i, null, inbox.list);
            TextView count = row.findViewById(R.id.chats_message_count);
            rows.add(i, text(row, R.id.chats_user_nick).isEmpty() ? "null" : text(row, R.id.chats_user_nick)
                    + ": " + text(row, R.id.chats_last_message)
                    + (count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : ""));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a toggle once the screen has settled from the tap before. */
    private static List<String> filter(InboxActivity inbox, View toggle) {
        shadowOf(Looper.getMainLooper()).idle();
        toggle.performClick();
        return rows(inbox);
    }

    private static void tap(InboxActivity inbox, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        inbox.list.performItemClick(inbox.adapter.getView(position, null, inbox.list), position, position);
    }

    @Test public void messagesFromTwoMembersListInTheInboxAndEachToggleFilters() throws Exception {
        write(ben, "Hi Alex");
        write(ben, "Are you there?");
        write(carl, "Hello");
        ChatActivity chat = openChat(carl);
        TextView badge = chat.findViewById(R.id.counter_buy_text);
        // Ben's two; Carl's own are read as his chat opens
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        chat.findViewById(R.id.actionbar_inbox_button).performClick();
        InboxActivity inbox = shown(Launcher.next(InboxActivity.class));
        Launcher.screenshot(inbox, "inbox");
        assertEquals(Arrays.asList("Carl: Hello", "Ben: Are you there? (2)"), rows(inbox));
        assertEquals(Arrays.asList("Ben: Are you there? (2)"), filter(inbox, inbox.unread));
        assertEquals(Arrays.asList("Carl: Hello"), filter(inbox, inbox.online));
        assertEquals(Arrays.asList("Ben: Are you there? (2)"), filter(inbox, inbox.favorite));
        assertEquals(Arrays.asList(false, false, false, true), Arrays.asList(inbox.all.isChecked(),
                inbox.unread.isChecked(), inbox.online.isChecked(), inbox.favorite.isChecked()));
        // tapped again, the chosen filter stays
        assertEquals(Arrays.asList("Ben: Are you there? (2)"), filter(inbox, inbox.favorite));
        assertEquals(true, inbox.favorite.isChecked());
        assertEquals(Arrays.asList("Carl: Hello", "Ben: Are you there? (2)"), filter(inbox, inbox.all));

        // a message that arrives while the inbox is open moves its conversation up
        write(ben, "Bye");
        until(() -> rows(inbox).equals(Arrays.asList("Ben: Bye (3)", "Carl: Hello")));
    }

    @Test public void theFilterStaysChosenWhenTheInboxOpensAgain() throws Exception {
        write(ben, "Hi Alex");
        write(carl, "Hello");
        InboxActivity inbox = inboxFromCarlsChat();
        filter(inbox, inbox.online);
        openChat(carl).findViewById(R.id.actionbar_inbox_button).performClick();
        InboxActivity again = Launcher.next(InboxActivity.class);
        until(() -> rows(again).equals(Arrays.asList("Carl: Hello")));
        assertEquals(true, again.online.isChecked());
        assertEquals(false, again.all.isChecked());
    }

    @Test public void aTappedRowOpensTheChatForResultReadItAndBlockingThereRemovesTheRow() throws Exception {
        write(ben, "Hi Alex");
        write(carl, "Hello");
        InboxActivity inbox = inboxFromCarlsChat();
        assertEquals(Arrays.asList("Carl: Hello", "Ben: Hi Alex (1)"), rows(inbox));
        tap(inbox, 1);
        ShadowActivity.IntentForResult started = shadowOf(inbox).peekNextStartedActivityForResult();
        assertEquals(36, started.requestCode);
        assertEquals(ben.id, started.intent.getStringExtra(ServiceManager.KEY_USER_ID));
        ChatActivity chat = Launcher.next(ChatActivity.class);
        until(() -> chat.recipientProfile != null);
        chat.finish();
        Launcher.returnResult(chat, inbox);
        until(() -> rows(inbox).equals(Arrays.asList("Carl: Hello", "Ben: Hi Alex")));

        tap(inbox, 0);
        ChatActivity carls = Launcher.next(ChatActivity.class);
        until(() -> carls.recipientProfile != null);
        write(ben, "Still there?"); // the inbox behind the chat reads the list again
        carls.findViewById(R.id.action_block).performClick();
        until(carls::isFinishing);
        Launcher.returnResult(carls, inbox);
        assertEquals(Arrays.asList("Ben: Still there? (1)"), rows(inbox));
        // the requests Ben's message and the block set off are answered before the next test
        Launcher.waitForReplies();
    }

    @Test public void forwardFromTheChatOpensTheInboxAndTheChosenChatHasTheText() throws Exception {
        write(carl, "Hello");
        write(ben, "Meet at eight?");
        ChatActivity chat = openChat(ben);
        until(() -> chat.recycleView.findViewHolderForAdapterPosition(0) != null);
        chat.recycleView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ListView actions = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        InboxActivity inbox = shown(Launcher.next(InboxActivity.class));
        tap(inbox, 1);
        ChatActivity carls = Launcher.next(ChatActivity.class);
        until(() -> carls.recipientProfile != null);
        assertEquals(carl.id, carls.recipientProfile.getUserid());
        assertEquals("Meet at eight?", carls.editMessage.getText().toString());
        // the text goes to the one chat chosen
        carls.finish();
        Launcher.returnResult(carls, inbox);
        tap(inbox, 0);
        ChatActivity bens = Launcher.next(ChatActivity.class);
        until(() -> bens.recipientProfile != null);
        assertEquals("", bens.editMessage.getText().toString());
    }
}
