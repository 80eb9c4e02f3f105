package com.selmevex.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pelvitix.StickersPopup;
import com.pelvitix.emoji.Emojicon;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.StickersManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.managers.chat.MessageState;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.models.ProgressMessageModel;
import com.selmevex.models.TypingMessageModel;
import com.selmevex.providers.Preferences;
import com.selmevex.services.ChatService;
import com.selmevex.ui.gallery.GalleryFragment;
import com.selmevex.ui.gallery.GalleryImage;
import com.selmevex.ui.gallery.GalleryPhotosFragment;
import com.selmevex.ui.gallery.GalleryResultListener;
import com.selmevex.utils.Constants;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import selmevex.servers.ApiServer;
import selmevex.servers.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat between Tom (this app's member, signed up through the app's start-up, then a man with
 * a photo) and Ann, whose phone is a plain Smack client on the same prosody. ChatService is bound
 * as BaseActivity binds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    private static final String HERE = "52.370216,4.895168";

    private ChatService service;
    private Activity main;
    private Phone ann;
    private String tom;

    @Before public void signUp() throws Exception {
        service = Launcher.bound(ChatService.class);
        main = Launcher.launchSignedUp();
        tom = ProfileManager.get().getUserId();
        becomeManWithPhoto();
        Map<String, String> fields = new HashMap<>();
        fields.put("nickname", "Ann");
        fields.put("gender", "2");
        fields.put("age", "1992-06-01");
        ann = new Phone(fields).online();
    }

    /**
     * The sign-up made a woman with no photo; the paid-chat gate is for men, and with no photo the
     * chat asks for one. So the member tells the server he is a man seeking women as the gender
     * dialog does, a photo of his reaches the server, and the app loads his profile again as its
     * first app load does.
     */
    private void becomeManWithPhoto() throws Exception {
        String[] reply = new String[1];
        ServiceManager.get().setStartInfo(tom, "2", "1", (success, data) -> reply[0] = success ? "" : "failed");
        until(() -> reply[0] != null);
        assertEquals("", reply[0]);
        assertEquals("Male", Launcher.withPhoto(tom).getGender());
    }

    /** The system's unbind: ChatService logs the chat out. */
    @After public void signOut() throws Exception {
        service.onUnbind(new Intent());
        until(() -> !ChatManager.get().isConnectedOrConnecting());
        // Smack logs a connection that was logged in once back in with the same credentials on
        // its next connect; the next test's member needs it to forget them, as a new process would.
        ReflectionHelpers.setField(AbstractXMPPConnection.class,
                ReflectionHelpers.getField(ChatManager.get(), "connection"), "wasAuthenticated", false);
        if (ann != null) {
            ann.xmpp.disconnect();
        }
    }

    /** Opens the chat with Ann as her profile's chat button does. */
    private ChatActivity openChat() throws Exception {
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra(ServiceManager.KEY_USER_ID, ann.id);
        intent.putExtra(ChatActivity.EXTRA_NICKNAME, "Ann");
        intent.putExtra(Constants.KEY_USER_PIC, "");
        main.startActivityForResult(intent, UsersProfileActivity.REQUEST_CODE);
        ChatActivity chat = Launcher.next(ChatActivity.class);
        until(() -> chat.recipientProfile != null);
        return chat;
    }

    /** Waits, letting the app's clock run (receipts show a second later, animations end). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        Launcher.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A text from Ann's phone as the app sends one. */
    private Message fromAnn(String text, String lang) {
        Message message = new Message(ann.jid(tom), Message.Type.chat);
        message.setLanguage(lang);
        message.setBody(text);
        message.addExtension(new DeliveryReceiptRequest());
        JivePropertiesManager.addProperty(message, "text", text);
        JivePropertiesManager.addProperty(message, "m_type", 0);
        return message;
    }

    private Message chatState(ChatState state) {
        Message message = new Message(ann.jid(tom), Message.Type.chat);
        message.addExtension(new ChatStateExtension(state));
        return message;
    }

    private static Message receipt(Message of) {
        Message receipt = new Message(of.getFrom(), Message.Type.chat);
        receipt.setStanzaId(of.getStanzaId());
        receipt.addExtension(new DeliveryReceipt(of.getStanzaId()));
        return receipt;
    }

    /** The next stanza that reaches Ann's phone, while the app runs on. */
    private Message next() throws InterruptedException {
        Message[] got = new Message[1];
        until(() -> (got[0] = ann.poll()) != null);
        return got[0];
    }

    /** The next message with a body that reaches Ann's phone (receipts and chat states skipped). */
    private Message nextMessage() throws InterruptedException {
        Message message;
        do {
            message = next();
        } while (message.getBody() == null);
        return message;
    }

    /** Types and taps send (a tap counts once the screen has settled from the one before). */
    private static void send(ChatActivity chat, String text) {
        chat.editMessage.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        chat.btnSend.performClick();
    }

    /** Taps an item of the list dialog on top. */
    private static void pick(int position) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ChatMessageModel last(ChatActivity chat) {
        Object item = chat.adapter.getItems().get(chat.adapter.getItemCount() - 1);
        return item instanceof ChatMessageModel ? (ChatMessageModel) item : null;
    }

    private static View row(ChatActivity chat, int position) throws InterruptedException {
        until(() -> chat.recycleView.findViewHolderForAdapterPosition(position) != null);
        return chat.recycleView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a row shows in a text view, or null while the row is not laid out. */
    private static String shown(ChatActivity chat, int position, int id) {
        RecyclerView.ViewHolder holder = chat.recycleView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** How many messages with this user the app keeps. */
    private static int history(String userId) {
        try (Cursor cursor = ChatDataBaseHelper.getInstance().getChatHistoryIDsForUser(userId)) {
            return cursor.getCount();
        }
    }

    /** The message as the app stored it, and the date column beside it. */
    private static ChatMessageModel stored(String stanzaId, long[] date) {
        try (Cursor cursor = ChatDataBaseHelper.getInstance().getMessage(stanzaId)) {
            cursor.moveToFirst();
            date[0] = cursor.getLong(cursor.getColumnIndex("date"));
            return new ChatMessageModel(cursor);
        }
    }

    private static ChatMessageModel stored(String stanzaId) {
        return stored(stanzaId, new long[1]);
    }

    /** A picture file as a camera writes one. */
    private static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Opens the emoji and sticker popup. The soft keyboard comes up with it: the window's visible
     * frame (Robolectric takes the display's) loses its lower half while the window keeps its height.
     */
    private static StickersPopup openPopup(ChatActivity chat) throws InterruptedException {
        chat.btnEmoji.performClick();
        View root = chat.findViewById(R.id.base_main_container);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getRootView().getHeight() / 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        StickersPopup popup = ReflectionHelpers.getField(chat, "stickersPopup");
        until(popup::isShowing);
        return popup;
    }

    @Test public void textBothWaysWithReceipts() throws Exception {
        ann.xmpp.sendStanza(fromAnn("Hi Tom", "en"));
        ChatActivity chat = openChat();
        until(() -> "Hi Tom".equals(shown(chat, 0, R.id.text_message)));
        assertNotNull(next().getExtension("received", "urn:xmpp:receipts"));

        send(chat, "Hello Ann");
        Message hello = nextMessage();
        assertEquals("Hello Ann", hello.getBody());
        assertTrue(DeliveryReceiptManager.hasDeliveryReceiptRequest(hello));
        until(() -> chat.adapter.getItemCount() == 2);
        assertEquals(MessageState.SENT, last(chat).getState());
        // delivered on Ann's first receipt (not before: none goes to Tom's own JID), seen on her second
        ann.xmpp.sendStanza(receipt(hello));
        until(() -> chat.getString(R.string.msg_status_received).equals(shown(chat, 1, R.id.text_state)));
        ann.xmpp.sendStanza(receipt(hello));
        until(() -> chat.getString(R.string.msg_status_seen).equals(shown(chat, 1, R.id.text_state)));
        Launcher.screenshot(chat, "chat-text");
    }

    @Test public void typingShowsWhileAnnWritesAndTomsTypingReachesHer() throws Exception {
        ChatActivity chat = openChat();
        ann.xmpp.sendStanza(chatState(ChatState.composing));
        until(() -> chat.adapter.getItemCount() == 1 && chat.adapter.getItems().get(0) instanceof TypingMessageModel);
        ann.xmpp.sendStanza(chatState(ChatState.paused));
        until(() -> chat.adapter.getItemCount() == 0);

        ann.clear();
        chat.editMessage.setText("H");
        assertEquals(ChatState.composing.name(), next().getExtension(ChatStateExtension.NAMESPACE).getElementName());
    }

    @Test public void photoFromTheCameraIsUploadedWithProgressAndShownFullScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ChatActivity chat = openChat();
        chat.btnAttach.performClick();
        pick(0);
        pick(0);
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        picture(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
        synchronized (ApiServer.class) {
            // the server holds the upload until the progress row has shown it all sent
            shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
            until(() -> chat.adapter.getItemCount() == 1 && chat.adapter.getItems().get(0) instanceof ProgressMessageModel
                    && ((ProgressMessageModel) chat.adapter.getItems().get(0)).getProgress() == 1f);
            Launcher.screenshot(chat, "chat-photo-progress");
        }
        Message photo = nextMessage();
        assertEquals(1, JivePropertiesManager.getProperty(photo, "m_type"));
        String url = (String) JivePropertiesManager.getProperty(photo, "img");
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(600, ImageIO.read(in).getHeight());
        }
        until(() -> chat.adapter.getItemCount() == 1 && last(chat) != null);
        assertEquals(MessageType.IMAGE, last(chat).getContentType());
        assertEquals(url, last(chat).getImageURL());

        row(chat, 0).performClick();
        until(() -> chat.imageContainer.getVisibility() == View.VISIBLE);
        Launcher.screenshot(chat, "chat-photo-full");
        chat.onBackPressed();
        until(() -> chat.imageContainer.getVisibility() == View.GONE && !chat.isFinishing());
    }

    @Test public void locationIsPickedOnTheMapScreenSentAndShownAgainWhenTapped() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.370216);
        here.setLongitude(4.895168);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(device).simulateLocation(here);
        ChatActivity chat = openChat();
        chat.btnAttach.performClick();
        pick(1);
        GoogleMapActivity map = Launcher.next(GoogleMapActivity.class);
        TextView coordinates = map.findViewById(R.id.map_coordinates);
        until(() -> HERE.equals(coordinates.getText().toString()));
        Launcher.screenshot(map, "chat-location-pick");
        map.findViewById(R.id.map_send).performClick();
        assertTrue(map.isFinishing());
        Launcher.returnResult(map, chat);
        Message location = nextMessage();
        assertEquals(2, JivePropertiesManager.getProperty(location, "m_type"));
        assertEquals(HERE, JivePropertiesManager.getProperty(location, "loc"));
        assertNotNull(JivePropertiesManager.getProperty(location, "img"));
        until(() -> chat.adapter.getItemCount() == 1 && last(chat) != null);
        assertEquals(MessageType.LOCATION, last(chat).getContentType());

        row(chat, 0).performClick();
        GoogleMapActivity shown = Launcher.next(GoogleMapActivity.class);
        assertEquals(HERE, ((TextView) shown.findViewById(R.id.map_coordinates)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.map_send).getVisibility());
    }

    @Test public void stickerFromTheComposerPopupReachesAnn() throws Exception {
        String[] got = new String[1];
        StickersManager.getInstance().unlockStickers("1", (ok, reply) -> got[0] = reply); // the free pack, as the shop gets it
        until(() -> got[0] != null);
        StickersManager.getInstance().loadMyStickerCollection(null);
        until(() -> !StickersManager.getInstance().getStickerCollection().isEmpty());
        ChatActivity chat = openChat();
        StickersPopup popup = openPopup(chat);
        ViewGroup tabs = popup.getContentView().findViewById(R.id.stickers_popup_tabs);
        RecyclerView grid = popup.getContentView().findViewById(R.id.stickers_popup_grid);
        tabs.getChildAt(1).performClick();
        until(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.iv_sticker).performClick();
        Message sticker = nextMessage();
        assertEquals(6, JivePropertiesManager.getProperty(sticker, "m_type"));
        assertEquals("11", JivePropertiesManager.getProperty(sticker, "sticker_id"));
        assertEquals("1", JivePropertiesManager.getProperty(sticker, "collection_id"));
        until(() -> chat.adapter.getItemCount() == 1 && last(chat) != null);
        assertEquals(MessageType.STICKER, last(chat).getContentType());
    }

    @Test public void incomingSpanishIsTranslatedAndTheTranslationIsStored() throws Exception {
        ChatActivity chat = openChat();
        Message hola = fromAnn("Buenos días", "es");
        ann.xmpp.sendStanza(hola);
        until(() -> "Good morning".equals(shown(chat, 0, R.id.text_message)));
        Launcher.screenshot(chat, "chat-translated");
        assertEquals("Good morning", stored(hola.getStanzaId()).getTranslation("en"));
        // the button goes back to the original
        row(chat, 0).findViewById(R.id.btn_translate).performClick();
        until(() -> "Buenos días".equals(shown(chat, 0, R.id.text_message)));
    }

    @Test public void blockingAnnClosesTheChatAndDropsHerMessages() throws Exception {
        ann.xmpp.sendStanza(fromAnn("Hi Tom", "en"));
        ChatActivity chat = openChat();
        until(() -> chat.adapter.getItemCount() == 1);
        chat.findViewById(R.id.action_block).performClick();
        until(chat::isFinishing);
        assertEquals(362, shadowOf(chat).getResultCode());
        assertTrue(UsersDataBaseHelper.getInstance().hasBlockedUser(ann.id));
        assertEquals(0, history(ann.id));

        ann.clear();
        ann.xmpp.sendStanza(fromAnn("Are you there?", "en"));
        assertNotNull(next().getExtension("received", "urn:xmpp:receipts"));
        assertEquals(0, history(ann.id));
    }

    @Test public void freeManSendsOneMessageThenMeetsThePaidChatWhosePurchaseIsRefused() throws Exception {
        ProfileManager.get().setAppSettings(new Gson().fromJson(Preferences.get(main).stringValue(Preferences.Key.APP_SETTINGS_JSON)
                .replace("\"chat_subscription\":0", "\"chat_subscription\":1"), AppSettingsModel.class));
        ChatActivity chat = openChat();
        send(chat, "One");
        assertEquals("One", nextMessage().getBody());
        send(chat, "Two");
        PaidChatActivity paid = Launcher.next(PaidChatActivity.class);
        until(() -> ((TextView) paid.findViewById(R.id.tv_price)).getText().toString().contains("0.99"));
        Launcher.screenshot(paid, "chat-paid");
        paid.findViewById(R.id.btn_subscribe).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(paid.isFinishing());
        send(chat, "Two");
        assertEquals(PaidChatActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // ten minutes after the last one, the next message goes
        Preferences.put(chat).longValue(Preferences.Key.LAST_MESSAGE_SENT, System.currentTimeMillis() - 600001);
        send(chat, "Three");
        assertEquals("Three", nextMessage().getBody());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test public void messageSentWhileTomIsOfflineKeepsItsDelayStampAndShowsOnce() throws Exception {
        service.onUnbind(new Intent());
        until(() -> !ChatManager.get().isConnectedOrConnecting());
        long sent = System.currentTimeMillis();
        Message away = fromAnn("While you were away", "en");
        ann.xmpp.sendStanza(away);
        ChatActivity chat = openChat();
        until(() -> history(ann.id) == 1 && chat.adapter.getItemCount() > 0);
        assertEquals(1, chat.adapter.getItemCount());
        long[] date = new long[1];
        stored(away.getStanzaId(), date);
        // the server's stamp (whole seconds), not the time it reached the phone
        assertEquals(0, date[0] % 1000);
        assertTrue(Math.abs(date[0] - sent) < 1000);
    }

    @Test public void photoChosenInTheGalleryIsSent() throws Exception {
        Robolectric.setupContentProvider(EditMyProfileActivityTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditMyProfileActivityTest.takePhoto("Camera", "beach.jpg", 0xFF3366CC);
        ChatActivity chat = openChat();
        chat.btnAttach.performClick();
        pick(0);
        pick(1);
        EditMyProfileActivityTest.tapCell(chat, GalleryFragment.class, 0);
        // with no limit, the chosen photo goes at once
        EditMyProfileActivityTest.tapCell(chat, GalleryPhotosFragment.class, 0);
        assertEquals(1, JivePropertiesManager.getProperty(nextMessage(), "m_type"));
        until(() -> chat.adapter.getItemCount() == 1 && last(chat) != null);
    }

    @Test public void albumsWhosePhotosCantBeReadLeaveTheGallery() throws Exception {
        Robolectric.setupContentProvider(EditMyProfileActivityTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditMyProfileActivityTest.takePhoto("Camera", "beach.jpg", 0xFF3366CC);
        for (String album : new String[] {"Old", "Lost", "Gone", "Torn"}) {
            ContentValues gone = new ContentValues();
            gone.put(MediaStore.Images.Media.DATA, new File(main.getCacheDir(), album + "/gone.jpg").getPath());
            main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone);
        }
        ChatActivity chat = openChat();
        chat.btnAttach.performClick();
        pick(0);
        pick(1);
        until(() -> {
            Fragment albums = EditMyProfileActivityTest.top(chat);
            RecyclerView grid = albums instanceof GalleryFragment ? albums.getView().findViewById(R.id.images) : null;
            return grid != null && grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1
                    && Launcher.shows(grid.getChildAt(0), "Camera");
        });
    }

    @Test public void cancellingAnUploadSendsNoPhoto() throws Exception {
        ChatActivity chat = openChat();
        GalleryImage image = new GalleryImage(1);
        image.setPath(picture(new File(chat.getCacheDir(), "gallery.jpg"), 300, 300).getPath());
        synchronized (ApiServer.class) {
            chat.onGalleryImagesSelected(GalleryResultListener.Result.SEND, new ArrayList<>(Collections.singletonList(image)));
            row(chat, 0).findViewById(R.id.btn_cancel).performClick();
            assertEquals(0, chat.adapter.getItemCount());
        }
        send(chat, "No photo");
        assertEquals("No photo", nextMessage().getBody());
        assertEquals(1, history(ann.id));
    }

    @Test public void emojiGoesIntoTheComposerAndBackspaceTakesItOut() throws Exception {
        ChatActivity chat = openChat();
        StickersPopup popup = openPopup(chat);
        RecyclerView grid = popup.getContentView().findViewById(R.id.stickers_popup_grid);
        until(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.emojicon_icon).performClick();
        assertEquals(Emojicon.getAll().get(0).getEmoji(), chat.editMessage.getText().toString());
        popup.getContentView().findViewById(R.id.stickers_popup_backspace).performClick();
        assertEquals("", chat.editMessage.getText().toString());
    }

    @Test public void longPressCopiesForwardsToTheInboxAndTranslates() throws Exception {
        Preferences.put(main).boolValue(Preferences.Key.AUTO_TRANSLATE, false);
        Message hola = fromAnn("Buenos días", "es");
        ann.xmpp.sendStanza(hola);
        ChatActivity chat = openChat();
        until(() -> "Buenos días".equals(shown(chat, 0, R.id.text_message)));
        row(chat, 0).performLongClick();
        pick(0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Buenos días", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(chat, 0).performLongClick();
        pick(1);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("Buenos días", forward.getStringExtra(ChatActivity.EXTRA_MESSAGE));
        row(chat, 0).performLongClick();
        pick(2);
        until(() -> "Good morning".equals(stored(hola.getStanzaId()).getTranslation("en")));
    }

    @Test public void messageBouncedByAnnsPhoneShowsTheErrorAndIsResentOnTap() throws Exception {
        ChatActivity chat = openChat();
        send(chat, "Saturday works, shall we meet at the harbour?");
        Message hello = nextMessage();
        Message bounce = new Message(hello.getFrom(), Message.Type.error);
        bounce.setStanzaId(hello.getStanzaId());
        bounce.setBody(hello.getBody());
        // the bounce carries the original message's properties back
        bounce.addExtensions(hello.getExtensions());
        bounce.setError(new XMPPError(XMPPError.Condition.service_unavailable));
        ann.xmpp.sendStanza(bounce);
        until(() -> chat.textMessageError.getText().toString().contains("Ann"));
        assertEquals(MessageState.ERROR, stored(hello.getStanzaId()).getState());
        until(() -> chat.getString(R.string.msg_status_error).equals(shown(chat, 0, R.id.text_state)));
        // The long text wraps inside the screen, beside the avatar.
        int[] at = new int[2];
        row(chat, 0).findViewById(R.id.text_message).getLocationOnScreen(at);
        assertTrue(at[0] >= 0);

        row(chat, 0).performClick();
        Message resent = nextMessage();
        assertEquals(hello.getStanzaId(), resent.getStanzaId());
        assertEquals("Saturday works, shall we meet at the harbour?", resent.getBody());
        assertEquals(MessageState.SENT, stored(hello.getStanzaId()).getState());
        until(() -> !chat.getString(R.string.msg_status_error).equals(shown(chat, 0, R.id.text_state)));
        assertEquals(1, history(ann.id));
    }

    @Test public void reportGoesToTheServerAndClearEmptiesTheConversation() throws Exception {
        ann.xmpp.sendStanza(fromAnn("Hi Tom", "en"));
        ChatActivity chat = openChat();
        until(() -> chat.adapter.getItemCount() == 1);
        chat.findViewById(R.id.action_report).performClick();
        pick(0);
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) reason.getCustomView().findViewById(R.id.text_edit)).setText("Sends ads");
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> Phone.reports().contains("report " + tom + " on " + ann.id + ": Spam\\Sends ads"));

        chat.btnAttach.performClick();
        pick(2);
        assertEquals(0, chat.adapter.getItemCount());
        assertEquals(0, history(ann.id));
    }
}
