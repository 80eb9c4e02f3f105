/*
 * Runs a one-to-one chat screen: it loads the recipient's profile, fills a RecyclerView from the
 * local chat database, and sends text, stickers, photos and locations through ChatManager.
 * Incoming messages, receipts, errors and typing states arrive through the registered
 * ChatEventReceiver callbacks, which re-read each message row from ChatDataBaseHelper and update
 * the adapter. Photo and location sends pass through DecodeUriTask into PhotoUploadCallback or
 * LocationUploadCallback, which share the adapter, recipientProfile and progressedRequests with
 * this class. initViews must run before the profile arrives, because onProfileLoaded and the
 * receiver callbacks use the inbox button and action bar it builds. Text sending can be
 * time-limited by checkEnableChat, depending on a subscription setting.
 */
package com.selmevex.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.pelvitix.EmojiconEditText;
import com.pelvitix.StickersPopup;
import com.pelvitix.listeners.OnSoftKeyboardOpenCloseListener;
import com.pelvitix.listeners.OnStickerClickedListener;
import com.loopj.android.http.RequestHandle;
import com.selmevex.R;
import com.selmevex.async.DecodeUriTask;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.InappManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.StickersManager;
import com.selmevex.managers.TranslationManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.managers.chat.MessageState;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.ProgressMessageModel;
import com.selmevex.models.StickerModel;
import com.selmevex.models.Translation;
import com.selmevex.models.TypingMessageModel;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.ChatEventReceiver;
import com.selmevex.ui.adapters.chat.ChatAdapter;
import com.selmevex.ui.adapters.chat.TextItemDelegate;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.InboxButton;
import com.selmevex.ui.custom.ScrollSpeedRecycleView;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.dialogs.SubscriptionDialog;
import com.selmevex.ui.fragments.UploadPhotoFragment;
import com.selmevex.ui.fragments.UserProfileFragment;
import com.selmevex.ui.gallery.GalleryFragment;
import com.selmevex.ui.gallery.GalleryImage;
import com.selmevex.ui.gallery.GalleryResultListener;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Locale;
import com.selmevex.utils.Permissions;
import com.selmevex.utils.Utils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements TextWatcher, ChatAdapter.ClickCallbacks, ChatAdapter.Callbacks, ChatEventReceiver.Callbacks, SubscriptionDialog.TokensDialogResult,
        GalleryResultListener, OnStickerClickedListener {

    /**
     * Intent extra key; whether it is present decides which messages onMessageLongClicked offers
     * the action dialog for.
     */
    public static String EXTRA_NICKNAME = "nick";
    /**
     * Intent extra key for a draft: onProfileLoaded puts its value into the message box, and the
     * forward action passes a message text to InboxActivity under it.
     */
    public static String EXTRA_MESSAGE = "message";

    /**
     * Request codes: this one, 223 for the camera, 99 for the map location, 114 for the camera
     * permission and PaidChatActivity's subscription code are matched in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CHOSE_PHOTO = 0x0072;
    /**
     * Positions in the attach dialog; they must follow the item order of R.array.send_options,
     * since onAttachDialogActionClicked switches on the raw position.
     */
    private static final int DIALOG_ACTION_SEND_PHOTO = 0;
    private static final int DIALOG_ACTION_SEND_LOCATION = 1;
    private static final int DIALOG_ACTION_CLEAR_CHAT = 2;
    private static final int DIALOG_ACTION_CANCEL = 3;

    @BindView(R.id.chatContainer)
    LinearLayout chatContainer;
    @BindView(R.id.messagesContainer)
    ScrollSpeedRecycleView recycleView;
    /**
     * Built with this activity as both callback arguments; package-visible because the upload
     * callbacks add, update and remove progress rows on it.
     */
    ChatAdapter adapter = new ChatAdapter(this, this);
    @BindView(R.id.messageEdit)
    EmojiconEditText editMessage;
    @BindView(R.id.smooth_bar)
    SmoothProgressBar progressBar;
    @BindView(R.id.chatSendButton)
    ImageButton btnSend;
    /**
     * Null until loadRecipientProfile's callback runs; most handlers dereference it, so they
     * assume the profile has loaded. Package-visible for the upload callbacks, which read its user
     * id.
     */
    ProfileModel recipientProfile;
    /**
     * Taken from ProfileManager when the activity object is constructed, before onCreate runs.
     */
    private ProfileModel senderProfile = ProfileManager.get().getProfile();
    @BindView(R.id.chat_reconnect_indicator)
    TextView textReconnect;
    @BindView(R.id.textview_message_error)
    TextView textMessageError;
    @BindView(R.id.messagesLayout)
    LinearLayout sendLayout;
    @BindView(R.id.messages_lt)
    RelativeLayout messagesLayout;
    @BindView(R.id.report_layout)
    ViewGroup reportContainer;
    private View actionBar;
    private InboxButton btnInbox;
    /**
     * Set by beforeTextChanged after it sends a composing state and cleared by afterTextChanged.
     */
    private boolean isTypingSent;
    private ChatEventReceiver chatEventReceiver;
    /**
     * Upload handles keyed by ProgressMessageModel id; the upload callbacks put an entry once a
     * request starts and remove it on completion, and onCancelLoadingClicked uses it to cancel the
     * matching request.
     */
    Map<Long, RequestHandle> progressedRequests = new HashMap<>();
    /**
     * Timestamp that names the camera output file: startActivityTakePhoto gives the camera the
     * file built from it, and onActivityResult rebuilds the same path from it for request 223.
     */
    private long lastPhotoShootMillis;
    @BindView(R.id.attach_button)
    ImageButton btnAttach;
    /**
     * Set to true by fetchPurchasedItems when an owned subscription is found; checkEnableChat then
     * skips its time limit.
     */
    public boolean hasChatSubscription = false;

    @BindView(R.id.emoji_button)
    ImageButton btnEmoji;
    @BindView(R.id.keyboard_button)
    ImageButton btnKeyboard;
    private StickersPopup stickersPopup;

    /**
     * Milliseconds; both zoom animations run this long and derive their background fades from it.
     */
    private int mShortAnimationDuration = 200;
    /**
     * Thumbnail currently shown enlarged, or null; set by zoomImageFromThumb and cleared when the
     * zoom-back animation ends or is cancelled.
     */
    private View imagePicThumb;

    @BindView(R.id.received_image_container)
    RelativeLayout imageContainer;

    @BindView(R.id.received_image)
    ImageView imagePicFull;

    /**
     * Scale the enlarged image started from, saved so zoomImageToThumb can shrink back to it.
     */
    private float startScaleFinal;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recipient id comes from the intent; id "1" is treated as the team conversation,
        // which hides reporting and sending in initViews and changes the action bar.
        final String recipientId = getIntent().getStringExtra(ServiceManager.KEY_USER_ID);
        final boolean isTeam = "1".equals(recipientId);
        // Views and the action bar must exist before the profile callback, which updates the inbox
        // badge, the draft text and the action bar.
        initViews(isTeam);
        loadRecipientProfile(recipientId, this::onProfileLoaded);
        // Registered here and unregistered in onDestroy; the receiver is built for this user and
        // recipient pair and calls back into this activity through ChatEventReceiver.Callbacks.
        chatEventReceiver = new ChatEventReceiver(ProfileManager.get().getUserId(), recipientId, this);
        this.registerReceiver(chatEventReceiver, chatEventReceiver.getIntentFilter());
        // Without a valid sender photo the upload prompt is shown instead, and neither the sticker
        // tip nor the purchase check runs.
        if (!Utils.isValidPhoto(senderProfile)) {
            this.showNeedPhoto();
        } else {
            showStickerKeyboardTip();
            fetchPurchasedItems();
        }
    }

    /**
     * Asks the in-app billing layer for owned subscriptions and sets hasChatSubscription when the
     * matching one is in purchased state. Runs on creation and again after PaidChatActivity
     * returns OK.
     */
    private void fetchPurchasedItems() {

        Integer checkChatSubscription = ProfileManager.get().getAppSettings().getChatSubscription();
        // A missing setting counts as 0, and any value other than 1 turns the check off, both here
        // and in checkEnableChat.
        checkChatSubscription = checkChatSubscription == null ? 0 : checkChatSubscription;

        if (Utils.isProVersion() || checkChatSubscription != 1)
            return;

        ChatActivity self = this;

        InappManager.getInstance().loadOwnItemsListAsync(this, "subs", result ->{
            try {
                // The result holds two parallel lists, SKUs and purchase JSON; the loop walks the
                // data list and reads the SKU at the same index.
                ArrayList<String> ownedSkusList = result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> signatureList = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (int i = 0; i < signatureList.size(); ++i) {
                    String sku = ownedSkusList.get(i);
                    String data = signatureList.get(i);
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt yields 0 when the key is missing, so a record without purchaseState
                    // counts the same as state 0.
                    int purchaseState = jsonObject.optInt("purchaseState");
                    if(sku.equalsIgnoreCase("test_free_subs") && purchaseState == 0){
                        self.hasChatSubscription = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure here, such as a missing list or unparsable purchase JSON, leads to
                // the restart dialog, and hasChatSubscription keeps its value.
                Utils.showRestartAppDialog(self);
            }
        });
    }

    /**
     * Decides whether a text may be sent now. The send is allowed outright for the pro version, a
     * gender other than "Male" on the passed profile (null counts as "Male"), a subscription
     * setting other than 1, or an owned subscription. Otherwise one message is allowed per window
     * of 10 * 60 * 1000 = 600000 ms.
     */
    private Boolean checkEnableChat(ProfileModel recipientProfile) {

        Integer checkChatSubscription = ProfileManager.get().getAppSettings().getChatSubscription();
        checkChatSubscription = checkChatSubscription == null ? 0 : checkChatSubscription;

        String gender = recipientProfile.getGender() != null ? recipientProfile.getGender() : "Male";

        if (Utils.isProVersion() || !gender.equals("Male") || checkChatSubscription != 1 || hasChatSubscription ) {
            return true;
        }

        long mLastSentMessageDate = Preferences.get(this).longValue(Preferences.Key.LAST_MESSAGE_SENT);

        // Example: a stored stamp 300000 ms old gives 300000 < 600000 with a positive stamp, so
        // the send is refused; a stamp of 0, none stored yet, or one 700000 ms old falls through.
        if (System.currentTimeMillis() - mLastSentMessageDate  < 10 * 60 * 1000
                && mLastSentMessageDate > 0){
            return false;
        } else {
            // Each allowed limited send restarts the window by storing the current time.
            Preferences.put(this).longValue(Preferences.Key.LAST_MESSAGE_SENT,
                    System.currentTimeMillis());
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the popup picks up collection changes made elsewhere, such
        // as in StickerShopActivity opened from onAddStickersClicked.
        stickersPopup.refreshStickerkList(StickersManager.getInstance().getStickerCollection());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chatEventReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, so an open enlarged image is zoomed back before the
        // screen is left.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked photo arrives as the content URI in data.
        if (REQUEST_CODE_CHOSE_PHOTO == requestCode && resultCode == RESULT_OK && null != data) {
            sendPhoto(data.getData());
        } else if (223 == requestCode && resultCode == RESULT_OK) {
            sendPhoto(Uri.fromFile(Utils.getPhotoFile(this, lastPhotoShootMillis)));
        } else if (99 == requestCode && data != null && data.getExtras().containsKey("userTempLoc")) {
            sendLocation(
                    data.getExtras().getString("userTempLoc", ""),
                    Uri.parse(data.getExtras().getString("userTempLocPic"))
            );
        } else if (PaidChatActivity.REQUEST_CODE_SUBSCRIPTION_CHART == requestCode && resultCode == RESULT_OK) {
            fetchPurchasedItems();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 114 is the one checkPermissionForCamera passes to Permissions.request; a grant goes
        // straight to the camera, a denial only shows a toast.
        if (Permissions.checkRequestPermissionsResult(114, requestCode, grantResults)) {
            startActivityTakePhoto();
        } else if (114 == requestCode) {
            Toast.makeText(ChatActivity.this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // An enlarged image is closed before back leaves the screen.
        if (imageContainer.getVisibility() == View.VISIBLE) {
            zoomImageToThumb(imagePicThumb);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.attach_button)
    void onAttachButtonClicked(@NonNull View sender) {
        new MaterialDialog.Builder(sender.getContext())
                .title(R.string.choose_action)
                .items(R.array.send_options)
                .itemsCallback(this::onAttachDialogActionClicked)
                .build()
                .show();
    }

    @OnClick(R.id.received_image)
    void onPicImageClicked(@NonNull View sender) {
        zoomImageToThumb(imagePicThumb);
    }

    @OnClick(R.id.chatSendButton)
    void onSendButtonClicked(@NonNull View sender) {
        String message = editMessage.getText().toString();
        // Empty input does nothing; a refused send opens the paid-chat screen instead of sending.
        if (!TextUtils.isEmpty(message)) {
            if(checkEnableChat(this.senderProfile)) {
                // The button is disabled while sending; clearing the text below fires
                // afterTextChanged with length 0, which keeps it disabled until the user types
                // again.
                setViewEnabled(sender, false);
                setErrorViewVisibility(false);
                ChatManager.get().sendMessage(recipientProfile.getUserid(), message);
                editMessage.setText("");
            } else {
                unlockChat();
            }
        }
    }

    @OnClick(R.id.emoji_button)
    void onEmojiButtonClicked(@NonNull View sender) {

        // sender View is btnEmoji
        sender.setVisibility(View.GONE);
        btnKeyboard.setVisibility(View.VISIBLE);

        // If the keyboard is already up the popup shows at once; otherwise a pending show is
        // requested and the keyboard is opened first.
        if (!stickersPopup.isShowing()) {

            if (stickersPopup.isKeyBoardOpen()) {
                stickersPopup.showAtBottom();
            } else {
                stickersPopup.showAtBottomPending();
                showKeyboard(editMessage);
            }
        }
    }

    @OnClick(R.id.keyboard_button)
    void onKeyboardButtonClicked(@NonNull View sender) {

        // sender View is btnKeyboard
        stickersPopup.dismiss();
        btnEmoji.setVisibility(View.VISIBLE);
        sender.setVisibility(View.GONE);
    }

    @OnClick(R.id.report_block)
    void onBlockButtonClicked(@NonNull View sender) {
        // Input is disabled and the progress bar shown while the block request runs; the bar is
        // hidden in both outcomes.
        progressBar.setVisibility(View.VISIBLE);
        sendLayout.setEnabled(false);
        messagesLayout.setEnabled(false);
        ServiceManager.get().blockFriend(recipientProfile.getUserid(), (requestSuccess, response) -> {
            // On failure the inputs are re-enabled and the user stays in the chat.
            if (Utils.requestFailed(requestSuccess, response, "msg")) {
                Utils.showTextCrouton(this, sender.getContext().getString(R.string.block_user_error));
                messagesLayout.setEnabled(true);
                sendLayout.setEnabled(true);
            } else {
                // On success the user is added to the users database with value 1, dropped from
                // the grid and its chat history deleted; the activity then finishes with
                // RESULT_BLOCKED and the server response under "result".
                UsersDataBaseHelper.getInstance().addUserToBase(recipientProfile.getUserid(), 1);
                GridUsersManager.getInstance().removeBlockedUser(recipientProfile.getUserid());
                ChatDataBaseHelper.getInstance().removeHistoryForUser(recipientProfile.getUserid());
                setResult(Constants.RESULT_BLOCKED, new Intent().putExtra("result", response));
                finish();
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    @OnClick(R.id.report_spam)
    void onReportButtonClicked(@NonNull View sender) {
        new MaterialDialog.Builder(sender.getContext())
                .title(R.string.report)
                .items(R.array.reports)
                .itemsCallback(this::onReportDialogActionClicked)
                .build()
                .show();
    }

    /**
     * getCallingActivity is non-null only when this screen was started for a result; if
     * InboxActivity started it that way, back returns there instead of stacking a second inbox.
     */
    private void onInboxButtonClicked(@NonNull View sender) {
        ComponentName comp = getCallingActivity();
        if (comp != null && InboxActivity.class.getName().equalsIgnoreCase(comp.getClassName())) {
            onBackPressed();
        } else {
            startActivity(new Intent(sender.getContext(), InboxActivity.class));
            finish();
        }
    }

    private void onActionBarClicked(@NonNull View sender) {
        onProfileClicked(recipientProfile, true);
    }

    /**
     * Switches on the raw list position, matched against the DIALOG_ACTION constants.
     */
    private void onAttachDialogActionClicked(MaterialDialog dialog, View itemView, @IntRange(from = 0) int position, CharSequence text) {
        switch (position) {
            // Opens a second chooser whose positions are handled by
            // onSendPhotoDialogActionClicked.
            case DIALOG_ACTION_SEND_PHOTO: {
                new MaterialDialog.Builder(this)
                        .title(R.string.choose_action)
                        .items("Take Photo", "Choose From Gallery")
                        .itemsCallback(this::onSendPhotoDialogActionClicked)
                        .show();
                break;

            }
            case DIALOG_ACTION_SEND_LOCATION: {
                // Request 99 returns through onActivityResult with the chosen location.
                final Intent map = new Intent(this, GoogleMapActivity.class);
                map.putExtra(ServiceManager.KEY_USER_ID, recipientProfile.getUserid());
                startActivityForResult(map, 99);
                break;

            }
            case DIALOG_ACTION_CLEAR_CHAT: {
                // History is deleted first and then reloaded, so the list is rebuilt from what the
                // database still holds.
                ChatDataBaseHelper.getInstance().removeHistoryForUser(recipientProfile.getUserid());
                List<ChatAdapter.Item> items = loadChatMessages(recipientProfile.getUserid());
                adapter.setItems(items);
                break;

            }
            case DIALOG_ACTION_CANCEL: {
                dialog.dismiss();
                break;

            }
        }
    }

    private void onSendPhotoDialogActionClicked(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Position 0 is "Take Photo", which goes through the camera permission check; any other
        // position opens the gallery, whose picks arrive in onGalleryImagesSelected.
        if (position == 0) {
            checkPermissionForCamera();
        } else {
            GalleryFragment.show(this, false, 0);
        }
        Utils.logHeap(getApplicationContext());
    }

    @SuppressLint("InflateParams")
    private void onReportDialogActionClicked(MaterialDialog dialog, View itemView, @IntRange(from = 0) int position, CharSequence text) {
        // The position indexes the same R.array.reports the dialog listed, so the chosen label
        // becomes the title of the text dialog.
        String title = getResources().getStringArray(R.array.reports)[position];
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_text_picker, null);
        new MaterialDialog.Builder(this)
                .title(title)
                .customView(customView, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(this::onReportDialogApprovePositiveButtonClicked)
                .build()
                .show();
    }

    private void onReportDialogApprovePositiveButtonClicked(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        progressBar.setVisibility(View.VISIBLE);
        sendLayout.setEnabled(false);
        messagesLayout.setEnabled(false);
        // The text field is looked up in the custom view inflated by onReportDialogActionClicked.
        EditText editText = ButterKnife.findById(dialog.getCustomView(), R.id.text_edit);
        // The report reason joins the dialog title and the typed text with one backslash: "Spam"
        // and "ads" give "Spam\ads".
        String title = String.format("%s\\%s", dialog.getTitleView().getText(), editText.getText().toString());
        ServiceManager.get().report(recipientProfile.getUserid(), title, (requestSuccess, response) -> {
            progressBar.setVisibility(View.GONE);
            messagesLayout.setEnabled(true);
            sendLayout.setEnabled(true);
            Utils.showCompletionMessage(ChatActivity.this, requestSuccess, response, "msg");
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Typing one character sends composing here and paused in afterTextChanged, which clears
        // the flag again.
        if (!isTypingSent) {
            ChatState state = ChatState.composing;
            ChatManager.get().sendChatState(recipientProfile.getUserid(), state);
            isTypingSent = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button is enabled only while the box holds text.
        setViewEnabled(btnSend, s.length() > 0);
        ChatState state = ChatState.paused;
        ChatManager.get().sendChatState(recipientProfile.getUserid(), state);
        isTypingSent = false;
    }

    @Override
    public void onMessageClicked(@NonNull ChatMessageModel data, int position, boolean fromUser) {
        // Only failed messages react to a tap: the error banner is hidden and the message resent.
        if (MessageState.ERROR == data.getState()) {
            setErrorViewVisibility(false);
            ChatManager.get().resendMessage(data);
            onReceipt(data.getSender(), data.getId()); // the row shows the state the resend stored
        }
    }

    @Override
    public void onImageClicked(@NonNull ImageView sender, @NonNull ChatMessageModel data, int position, boolean fromUser) {
        // The thumbnail's drawable is shown first so the enlarged view has content while Glide
        // loads the full image into the same view.
        imagePicFull.setImageDrawable(sender.getDrawable());
        Glide.with(ChatActivity.this).load(data.getImageURL()).into(imagePicFull);
        zoomImageFromThumb(sender);
    }

    @Override
    public void onLocationClicked(@NonNull ChatMessageModel data, int position, boolean fromUser) {
        final Intent map = new Intent(ChatActivity.this, GoogleMapActivity.class);
        // The map screen gets the message coordinates to display; it is started without a request
        // code, so nothing returns to onActivityResult.
        map.putExtra("userTempLoc", data.getCoordinate());
        map.putExtra(ServiceManager.KEY_USER_ID, "" + recipientProfile.getUserid());
        startActivity(map);
        overridePendingTransition(R.anim.slide_from_right, R.anim.to_left);
    }

    @Override
    public void onMessageLongClicked(@NonNull ChatMessageModel data, int position, boolean fromUser) {
        // When the intent has extras without EXTRA_NICKNAME, messages whose text contains the
        // recipient's nickname get no dialog; with no extras or with that key, every long-click
        // opens it. Example: nickname "Ann" and text "hi Ann" open nothing in the first case.
        if (getIntent().getExtras() != null && !getIntent().getExtras().containsKey(EXTRA_NICKNAME)) {
            String nick = recipientProfile.getNickname();
            if (TextUtils.isEmpty(data.getText()) || TextUtils.isEmpty(nick) || !data.getText().contains(nick)) {
                showMessageActionDialog(data);
            }
        } else {
            showMessageActionDialog(data);
        }
    }

    @Override
    public void onProfileClicked(@NonNull ProfileModel profile, boolean isRecipient) {
        // Only the recipient's avatar opens a profile, and never for the team user "1".
        if (isRecipient && !"1".equals(recipientProfile.getUserid())) {
            UserProfileFragment userProfile = UserProfileFragment.newInstance(profile.getUserid(), true);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom)
                    .add(R.id.base_main_container, userProfile, UserProfileFragment.class.getName())
                    .addToBackStack(UserProfileFragment.class.getName());
            // The transaction is committed only when canPerformTransaction allows it; otherwise it
            // is dropped.
            if (canPerformTransaction()) {
                transaction.commit();
                hideKeyboard();
            }
        }
    }

    @Override
    public void onCancelLoadingClicked(@NonNull ProgressMessageModel data, int position) {
        // The progress row is removed and the upload handle stored for it is taken out of
        // progressedRequests and cancelled.
        adapter.removeItem(data);
        progressedRequests.remove(data.getId()).cancel(true);
    }

    @Override
    @NonNull
    public ProfileModel getProfile(boolean isRecipient) {
        return isRecipient ? recipientProfile : senderProfile;
    }

    @Override
    public void translateMessage(@NonNull ChatMessageModel data, @NonNull TextItemDelegate.TranslationFallback fallback) {
        // Only a successful result with code "200" changes anything, and only then is the fallback
        // called.
        TranslationManager.getInstance().translate(data.getText(), (Boolean success, Translation model) -> {
            if (success && model.getCode().equalsIgnoreCase("200")) {
                String locale = Locale.getDefaultLocale(this);
                // If the translation equals the original ignoring case, the message's language is
                // set to the device locale instead of storing a translation.
                if (model.getText().equalsIgnoreCase(data.getText())) {
                    data.setLang(locale);
                    ChatDataBaseHelper.getInstance().updateMessagesLang(data.getId(), locale);
                } else {
                    data.addTranslation(locale, model.getText());
                    ChatDataBaseHelper.getInstance().updateTranslation(data.getId(), data.getTranslation());
                }
                fallback.onResult(data, model.getText());
            }
        });
    }

    private void onMessageDialogActionSelected(MaterialDialog dialog, View itemView, @IntRange(from = 0) int position, CharSequence text, @NonNull ChatMessageModel messageModel) {
        // Positions follow R.array.actions_message: 0 copies the text to the clipboard, 1 forwards
        // it to InboxActivity, any other translates it.
        if (position == 0) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", messageModel.getText());
            clipboard.setPrimaryClip(clip);

        } else if (position == 1) {
            startActivity(new Intent(this, InboxActivity.class).putExtra(EXTRA_MESSAGE, messageModel.getText()));

        } else {
            final String locale = Locale.getDefaultLocale(this);
            // Translation runs only for incoming messages from a recipient with a nickname, when
            // isTranslatedOnLang is false for the locale and the message language differs from it.
            if (!TextUtils.isEmpty(recipientProfile.getNickname())
                    && messageModel.isIncoming()
                    && !messageModel.isTranslatedOnLang(locale)
                    && !messageModel.getLang().equalsIgnoreCase(locale)) {
                TranslationManager.getInstance().translate(messageModel.getText(), (Boolean success, Translation model) -> {
                    if (success && model.getCode().equalsIgnoreCase("200")) {
                        // The translation is stored either way; the message language becomes the
                        // locale when the service reports that locale as the source, otherwise the
                        // reported source language is written to the database only.
                        messageModel.addTranslation(locale, model.getText());
                        ChatDataBaseHelper.getInstance().updateTranslation(messageModel.getId(), messageModel.getTranslation());
                        if (locale.equalsIgnoreCase(model.getFrom())) {
                            messageModel.setLang(locale);
                            ChatDataBaseHelper.getInstance().updateMessagesLang(messageModel.getId(), locale);
                        } else {
                            ChatDataBaseHelper.getInstance().updateMessagesLang(messageModel.getId(), model.getFrom());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMessage(@NonNull String from, @NonNull String messageID) {
        // The event carries only an id, so the full message is read from the database.
        Cursor cursor = ChatDataBaseHelper
                .getInstance()
                .getMessage(messageID);
        ChatDataBaseHelper.getInstance().performTransaction(cursor, (Cursor c) -> {
            c.moveToFirst();
            ChatMessageModel model = new ChatMessageModel(c);
            // The sender's typing row is dropped before its message is shown.
            adapter.removeItem(new TypingMessageModel(from));
            // The history read on opening may already hold it: it is shown once.
            adapter.removeItem(model);
            adapter.addItem(model);
        });
        // Own messages come here too; only the other user's get a receipt.
        if (!from.equals(ProfileManager.get().getUserId())) {
            ChatManager.get().sendDeliveryReceipt(from, messageID);
        }
    }

    @Override
    public void onReceipt(@NonNull String from, @NonNull String messageID) {
        // Re-reads the message from the database and replaces its row, so the row shows whatever
        // state is now stored.
        Cursor cursor = ChatDataBaseHelper
                .getInstance()
                .getMessage(messageID);
        ChatDataBaseHelper.getInstance().performTransaction(cursor, (Cursor c) -> {
            c.moveToFirst();
            ChatMessageModel model = new ChatMessageModel(c);
            adapter.updateItem(model);
        });
    }

    @Override
    public void onError(@NonNull String from, @NonNull String messageId) {
        // The error text names the recipient and slides in from the bottom.
        hideKeyboard();
        textMessageError.setText(String.format(getString(R.string.error_chat_delivery), recipientProfile.getNickname()));
        setErrorViewVisibility(true);
        // The row of the bounced message (its id) shows the error state the database now holds.
        onReceipt(from, messageId);
    }

    @Override
    public void onTyping(@NonNull String from, boolean typing) {
        // A typing row is added or removed for the sender; removal passes a fresh
        // TypingMessageModel for the same id, as onMessage does. Exceptions from the adapter are
        // swallowed.
        try {
            if (typing) {
                adapter.addItem(new TypingMessageModel(from));
            } else {
                adapter.removeItem(new TypingMessageModel(from));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onTokensResult(int requestCode, boolean result, Bundle data) {
    }

    @Override
    public boolean shouldPlaySound(@NonNull String from) {
        // Sound plays only when the recipient has loaded and the message is from someone else. A
        // message from the open conversation instead clears its unread count and refreshes the
        // action bar. With no profile yet both flags are false and only the badge updates.
        final boolean notFromCurrentProfile = recipientProfile != null && !from.equals(recipientProfile.getUserid());
        final boolean shouldPlaySound = recipientProfile != null && notFromCurrentProfile;
        if (!notFromCurrentProfile && recipientProfile != null) {
            GridUsersManager.getInstance().resetMessagesCountForUser(recipientProfile.getUserid());
            updateActionBar();
        }
        btnInbox.setCount(GridUsersManager.getInstance().getUnreadMessagesCount());
        return shouldPlaySound;
    }

    @Override
    public void onGalleryImagesSelected(GalleryResultListener.Result result, ArrayList<GalleryImage> images) {
        // Only a SEND result uploads; each selected image becomes its own upload and progress row.
        if (GalleryResultListener.Result.SEND != result) {
            return;
        }
        for (GalleryImage image : images) {
            sendPhoto(Utils.convertPath(image.getPath()));
        }
    }


    @Override
    public void onStickerClicked(String stickerPackItem, StickerModel newSticker) {
        // Stickers go out without checkEnableChat; the message carries the sticker's id, URL, pack
        // and height.
        ChatManager.get().sendSticker(recipientProfile.getUserid(), newSticker.getId(), newSticker.getUrl(), stickerPackItem, newSticker.getHeight());
    }

    @Override
    public void onAddStickersClicked() {
        StickerShopActivity.start(this);
    }

    private void initStickers() {
        // The popup is attached to the root container, and setSizeForSoftKeyboard is called before
        // any show.
        View rootView = ButterKnife.findById(this, R.id.base_main_container);
        stickersPopup = new StickersPopup(rootView, this, StickersManager.getInstance().getStickerCollection());
        stickersPopup.setSizeForSoftKeyboard();
        // Any dismissal, including one caused by the keyboard closing, restores the emoji button
        // and hides the keyboard button.
        stickersPopup.setOnDismissListener(() -> {
            btnEmoji.setVisibility(View.VISIBLE);
            btnKeyboard.setVisibility(View.GONE);
        });
        stickersPopup.setOnSoftKeyboardOpenCloseListener(new OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // The popup is closed together with the soft keyboard.
                if (stickersPopup.isShowing())
                    stickersPopup.dismiss();
            }
        });
        stickersPopup.setOnEmojiconClickedListener(emojicon -> {
            if (editMessage == null || emojicon == null) {
                return;
            }

            // Inserts the emoji at the cursor or over the selection; min and max handle a
            // selection made right to left. Example: in "hello" with start 3 and end 1, characters
            // 1 to 3 ("el") become the emoji. A negative start, meaning no selection, appends
            // instead.
            int start = editMessage.getSelectionStart();
            int end = editMessage.getSelectionEnd();
            if (start < 0) {
                editMessage.append(emojicon.getEmoji());
            } else {
                editMessage.getText().replace(Math.min(start, end),
                        Math.max(start, end), emojicon.getEmoji(), 0,
                        emojicon.getEmoji().length());
            }
        });

        stickersPopup.setOnStickerClickedListener(ChatActivity.this);
        stickersPopup.setOnEmojiconBackspaceClickedListener(v -> {
            // A synthetic delete key press (action 0, ACTION_DOWN) with soft-keyboard flags makes
            // the EditText remove text as its own backspace would.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            editMessage.dispatchKeyEvent(event);
        });
    }

    private void sendLocation(@Nullable String location, Uri url) {
        // The URI is decoded to a bitmap in DecodeUriTask, and LocationUploadCallback uploads it
        // and sends it with the location text.
        DecodeUriTask.execute(this, url, new LocationUploadCallback(this, location));
    }

    private void sendPhoto(@NonNull Uri photo) {
        // The URI is decoded to a bitmap in DecodeUriTask, and PhotoUploadCallback uploads it and
        // sends the photo message.
        DecodeUriTask.execute(this, photo, new PhotoUploadCallback(this));
    }

    /**
     * Runs once the recipient profile arrives: it clears that user's unread count, updates the
     * badge, sends pending receipts for that user, applies any draft, then attaches the text
     * watcher and loads history.
     */
    private void onProfileLoaded(@NonNull ProfileModel profileModel) {
        recipientProfile = profileModel;
        GridUsersManager.getInstance().resetMessagesCountForUser(recipientProfile.getUserid());
        btnInbox.setCount(GridUsersManager.getInstance().getUnreadMessagesCount());
        ChatManager.get().sendReceiptResponsesForAll(recipientProfile.getUserid());
        // The draft is removed from the intent after use so a later read of the intent does not
        // apply it again.
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        editMessage.setText(message == null ? "" : message);
        getIntent().removeExtra(EXTRA_MESSAGE);
        updateActionBar();
        // The watcher is added only after the draft is set and recipientProfile assigned, so
        // setting the draft sends no chat state.
        editMessage.addTextChangedListener(this);
        List<ChatAdapter.Item> items = loadChatMessages(profileModel.getUserid());
        adapter.setItems(items);
    }

    private void initViews(boolean isTeam) {
        // Lays out 150 px beyond the visible area, and stacks from the end so the newest messages
        // sit at the bottom.
        LinearLayoutManager mLinearManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 150;
            }
        };
        mLinearManager.setStackFromEnd(true);
        mLinearManager.setSmoothScrollbarEnabled(true);
        recycleView.setLayoutManager(mLinearManager);
        recycleView.setAdapter(adapter);
        if (!isTeam) {
            // The report bar slides in when the first item is fully visible, that is at the top of
            // the list, and slides out otherwise; the visibility checks stop each animation from
            // restarting on every scroll event.
            recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (mLinearManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        if (reportContainer.getVisibility() == View.GONE) {
                            Animations.slideInFromTop(ChatActivity.this, reportContainer);
                        }
                    } else {
                        if (reportContainer.getVisibility() == View.VISIBLE) {
                            Animations.slideOutToTop(ChatActivity.this, reportContainer);
                        }
                    }
                }
            });
        } else {
            // The team conversation has neither a report bar nor an input row.
            reportContainer.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
        }
        editMessage.clearFocus();
        editMessage.requestFocus();
        editMessage.setEmojiconSize(Utils.dpToPx(ChatActivity.this, 20));
        editMessage.setEmojiconSize(Utils.dpToPx(ChatActivity.this, 20));
        setUpActionBar();
        initStickers();
        // Send starts disabled until afterTextChanged sees text.
        setViewEnabled(btnSend, false);
    }

    @SuppressLint("InflateParams")
    private void setUpActionBar() {
        setSupportActionBar(ButterKnife.findById(this, R.id.toolbar));
        // Inflated without a parent because it becomes the action bar's custom view; btnInbox
        // comes from it, so this must run before any badge update.
        actionBar = LayoutInflater.from(this).inflate(R.layout.activity_chat_action_bar_view, null);
        btnInbox = ButterKnife.findById(actionBar, R.id.actionbar_inbox_button);
        btnInbox.setCount(GridUsersManager.getInstance().getUnreadMessagesCount());
        btnInbox.setOnClickListener(this::onInboxButtonClicked);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBar);
    }

    private void updateActionBar() {
        // Fills the custom action bar from recipientProfile, which must already be loaded.
        TextView text = ButterKnife.findById(actionBar, R.id.actionbar_text);
        text.setVisibility(View.VISIBLE);
        // The team user shows only the team label; nothing else is set, including the click that
        // opens the profile.
        if ("1".equals(recipientProfile.getUserid())) {
            text.setText(R.string.team);
        } else {
            text.setText(recipientProfile.getNickname());
            if (!"na".equals(recipientProfile.getDob())) {
                // Age is shown unless the birth date is "na" or the age is 18.
                if (recipientProfile.getAge() != 18) {
                    ButterKnife.<TextView>findById(actionBar, R.id.actionbar_age).setText(String.valueOf(recipientProfile.getAge()));
                }
            }
            String countryCity = recipientProfile.getCitySafe();
            // City and country join with a comma only when the city is non-empty: "Paris" and
            // "France" give "Paris, France", an empty city gives "France".
            String format = String.format(countryCity.length() > 0 ? "%1$s, %2$s" : "%1$s%2$s", countryCity, recipientProfile.getCountrySafe());
            String distance = recipientProfile.getDistance();
            // Distance is appended only when the profile allows it and the value is non-empty,
            // holds no "NAN" and is not "0": "Paris, France" and "12" give "Paris, France, 12".
            if (recipientProfile.isShow_dis() && !TextUtils.isEmpty(distance) && !distance.contains("NAN") && !"0".equalsIgnoreCase(distance)) {
                format = String.format(format.length() > 0 ? "%1$s, %2$s" : "%1$s%2$s", format, recipientProfile.getDistance());
            }
            ButterKnife.<TextView>findById(actionBar, R.id.actionbar_location).setText(format);

            ImageView gender = ButterKnife.findById(actionBar, R.id.actionbar_gender);
            gender.setVisibility(View.VISIBLE);

            // Gender is compared ignoring case; anything but male or female gets the combined
            // icon.
            if ("Male".equalsIgnoreCase(recipientProfile.getGender())) {
                gender.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gender_male));
            } else if ("Female".equalsIgnoreCase(recipientProfile.getGender())) {
                gender.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gender_female));
            } else {
                gender.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gender_male_female));
            }

            ImageView status = ButterKnife.findById(actionBar, R.id.actionbar_status);
            status.setVisibility(View.VISIBLE);
            // An online value matching none of the three constants leaves the icon's previous
            // image.
            if (Constants.ONLINE == recipientProfile.getOnline()) {
                status.setImageResource(R.drawable.tj_ic_online_green);
            } else if (Constants.OFFLINE == recipientProfile.getOnline()) {
                status.setImageResource(R.drawable.tj_ic_offline_red);
            } else if (Constants.IDLE == recipientProfile.getOnline()) {
                status.setImageResource(R.drawable.tj_ic_idle_yellow);
            }
            ButterKnife.<View>findById(actionBar, R.id.actionbar_content).setOnClickListener(this::onActionBarClicked);
        }
    }

    private void setViewEnabled(@NonNull View view, boolean enabled) {
        // Both flags are set so the view neither looks active nor takes clicks.
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    private void showStickerKeyboardTip() {
        // Highlights the emoji button with an intro tip tied to the given usage id.
        new MaterialIntroView.Builder(this)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .enableFadeAnimation(true)
                .performClick(true)
                .dismissOnTouch(true)
                .setInfoText("Hi There! Click this button to send a sticker.")
                .setTarget(btnEmoji)
                .setTargetPadding(30)
                .setUsageId("showcase_sticker_keyboard")
                .show();
    }

    /**
     * Shown from onCreate when the sender lacks a valid photo: upload opens UploadPhotoFragment,
     * cancel leaves the screen.
     */
    private void showNeedPhoto() {
        new MaterialDialog.Builder(this)
                .title(R.string.upload_photo)
                .content(R.string.need_upload_photo)
                .positiveText(R.string.upload)
                .negativeText(R.string.cancel)
                .contentColorRes(R.color.black)
                .onPositive(this::onNeedPhotoDialogPositiveButtonClicked)
                .onNegative(this::onNeedPhotoDialogNegativeButtonClicked)
                .show();
    }



    private void unlockChat(){

        Intent intent = new Intent(this, PaidChatActivity.class);
        // The recipient's picture is passed along; the result comes back through onActivityResult,
        // which re-reads purchases.
        intent.putExtra("profile_pic", recipientProfile.getPic());
        startActivityForResult(intent, PaidChatActivity.REQUEST_CODE_SUBSCRIPTION_CHART);

    }

    private void onNeedPhotoDialogNegativeButtonClicked(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        finish();
    }

    private void onNeedPhotoDialogPositiveButtonClicked(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
        Fragment fragment = new UploadPhotoFragment();
        Bundle args = new Bundle();
        args.putBoolean("need_photo", true);
        fragment.setArguments(args);
        // The fragment is added over android.R.id.content and put on the back stack, so back
        // removes it.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(android.R.id.content, fragment, "UploadPhotoFragment")
                .addToBackStack("UploadPhotoFragment")
                .commit();
    }

    /**
     * Shows a one-minute warning when the recipient's looking and seeking values don't fit the
     * user's, unless either profile is missing, the recipient is the team user, or the user has
     * opted out.
     */
    private void showMismatch() {
        final ProfileModel userProfile = GridUsersManager.getInstance().getUserProfile(recipientProfile.getUserid());
        final ProfileModel profileModel = ProfileManager.get().getProfile();

        if (userProfile == null || profileModel == null || "1".equals(userProfile.getUserid())) {
            return;
        }

        if (Preferences.get(this).boolValue(Preferences.Key.SHOW_MISMATCH)) {
            return;
        }

        boolean lookingCheck = profileModel.getLooking().equals(userProfile.getLooking());
        boolean genderCheck = profileModel.getGender().equals(userProfile.getSeeking());
        boolean notAnyCheck = "na".equals(userProfile.getSeeking()) && "na".equals(userProfile.getLooking());
        // && binds tighter than ||, so this is (lookingCheck && genderCheck) || notAnyCheck, and a
        // recipient with both values "na" always counts as a match.
        boolean isMatches = lookingCheck && genderCheck || notAnyCheck;
        if (isMatches) {
            return;
        }

        View customView = getLayoutInflater().inflate(R.layout.custom_crouton_layout_mismatch, null);

        CheckBox checkBox = ButterKnife.findById(customView, R.id.checkBox_not_show);
        // Ticking the box stores the opt-out read at the start of this method.
        checkBox.setOnCheckedChangeListener((comp, b) -> {
            Preferences.put(ChatActivity.this).boolValue(Preferences.Key.SHOW_MISMATCH, b);
        });

        TextView sub = ButterKnife.findById(customView, R.id.textView1);
        sub.setVisibility(View.GONE);

        TextView title = ButterKnife.findById(customView, R.id.textView2);
        TextView ok = ButterKnife.findById(customView, R.id.textView_ok);
        TextView cancel = ButterKnife.findById(customView, R.id.textView_cancel);

        ok.setText(getString(R.string.continue_));
        cancel.setText(getString(R.string.cancel));

        String sprtString = getString(R.string.mismatch_user);
        String sourceString = String.format(getString(R.string.crouton_warn_title), sprtString);
        title.setText(Html.fromHtml(sourceString));

        // 60000 ms keeps the warning up for one minute unless it is dismissed.
        Configuration configuration = new Configuration.Builder().setDuration(60000).build();
        Crouton crouton = Crouton.make(this, customView).setConfiguration(configuration);
        // Any crouton already queued or shown is cleared first.
        Crouton.cancelAllCroutons();

        // While the warning is displayed, sending, attaching and typing are blocked; removal
        // restores them.
        crouton.setLifecycleCallback(new LifecycleCallback() {
            @Override
            public void onDisplayed() {
                btnSend.setClickable(false);
                btnAttach.setEnabled(false);
                editMessage.setEnabled(false);
            }

            @Override
            public void onRemoved() {
                btnSend.setClickable(true);
                btnAttach.setEnabled(true);
                editMessage.setEnabled(true);
            }
        });
        crouton.show();

        // Continue or a tap on the warning hides it; cancel removes it and closes the chat.
        ok.setOnClickListener(v -> Crouton.hide(crouton));
        cancel.setOnClickListener(v -> {
            crouton.cancel();
            finish();
        });
        customView.setOnClickListener(v -> Crouton.hide(crouton));
    }

    private void setErrorViewVisibility(boolean show) {
        if (show) {
            Animations.slideInFromBottom(this, textMessageError);
        } else {
            Animations.slideOutToBottom(this, textMessageError);
        }
    }

    /**
     * Enlarges a message image from its thumbnail to fill the root container, keeping the starting
     * scale for the reverse animation.
     */
    private void zoomImageFromThumb(final @Nullable View thumbView) {
        Log.d("", "zoomImageFromThumb: ");
        if (thumbView == null) {
            return;
        }
        imagePicThumb = thumbView;
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        // Both rectangles are moved into the container's coordinates by subtracting its global
        // offset.
        thumbView.getGlobalVisibleRect(startBounds);
        ButterKnife.findById(this, R.id.base_main_container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // The start rectangle is stretched to the container's aspect ratio so scaling stays
        // uniform. Example: a 100x100 thumbnail and a 1080x1920 container give 0.5625 < 1, so
        // startScale = 100 / 1080 ≈ 0.093, startHeight ≈ 178, and top and bottom move out by about
        // 39 px.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is hidden so only the moving image is seen; zooming back shows it again.
        thumbView.setAlpha(0f);
        imageContainer.setVisibility(View.VISIBLE);
        // Pivot at the top-left so scaling and the X and Y animation share one origin.
        imagePicFull.setPivotX(0f);
        imagePicFull.setPivotY(0f);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.black_semitransparent));
        colorAnimation.addUpdateListener(animator -> imageContainer.setBackgroundColor((Integer) animator.getAnimatedValue()));
        // The dim background fades in over the second half: with 200 ms, a 100 ms delay and a 100
        // ms fade.
        colorAnimation.setStartDelay(mShortAnimationDuration / 2);
        colorAnimation.setDuration(mShortAnimationDuration / 2);
        colorAnimation.start();

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(imagePicFull, View.X, startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator.ofFloat(imagePicFull, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(imagePicFull, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(imagePicFull, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
        // Kept for zoomImageToThumb, which shrinks back to this scale.
        startScaleFinal = startScale;
    }

    /**
     * Reverses the zoom: the thumbnail's bounds are measured again, while the scale comes from
     * startScaleFinal saved by zoomImageFromThumb.
     */
    private void zoomImageToThumb(final @Nullable View thumbView) {
        Log.d("", "zoomImageToThumb: ");
        if (thumbView == null) {
            return;
        }
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        ButterKnife.findById(this, R.id.base_main_container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            float mStartScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = mStartScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            float mStartScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = mStartScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                ContextCompat.getColor(this, R.color.black_semitransparent),
                ContextCompat.getColor(this, android.R.color.transparent));
        colorAnimation.addUpdateListener(animator -> imageContainer.setBackgroundColor((Integer) animator.getAnimatedValue()));
        // The background clears faster than the image moves: 200 / 3 = 66 ms with integer
        // division.
        colorAnimation.setDuration(mShortAnimationDuration / 3);
        colorAnimation.start();

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(imagePicFull, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(imagePicFull, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(imagePicFull, View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator.ofFloat(imagePicFull, View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            // End and cancel both restore the thumbnail, hide the container and clear
            // imagePicThumb, so onBackPressed then leaves the screen.
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                imageContainer.setVisibility(View.GONE);
                imagePicThumb = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                imageContainer.setVisibility(View.GONE);
                imagePicThumb = null;
            }
        });
        set.start();
    }

    private void showMessageActionDialog(ChatMessageModel messageModel) {
        // The team conversation offers no message actions.
        if ("1".equals(recipientProfile.getUserid())) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.choose_action)
                .items(R.array.actions_message)
                .itemsCallback((dialog, itemView, position, text) -> {
                    onMessageDialogActionSelected(dialog, itemView, position, text, messageModel);
                })
                .show();
    }

    private void startActivityTakePhoto() {
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only if some app handles the capture intent; the stamp is set just before, so
        // onActivityResult rebuilds the same file path.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            lastPhotoShootMillis = Calendar.getInstance().getTimeInMillis();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getPhotoFile(this, lastPhotoShootMillis)));
            startActivityForResult(takePictureIntent, 223);
        }
    }

    private void checkPermissionForCamera() {
        Permissions.checkGranted(this, android.Manifest.permission.CAMERA, new Permissions.Callback() {
            @Override
            public void onGranted(@NonNull String[] permission) {
                startActivityTakePhoto();
            }

            @Override
            public void onDenied(@NonNull String[] permission, boolean askAgain) {
                // When askAgain is true the need-permission dialog is shown; otherwise the
                // permission is requested with code 114, answered in onRequestPermissionsResult.
                if (askAgain) {
                    SharedDialogs.showNeedPermission(ChatActivity.this, R.string.need_camera_permission, permission[0]);
                } else {
                    Permissions.request(ChatActivity.this, 114, permission);
                }
            }
        });
    }

    private void loadRecipientProfile(@NonNull String userID, @NonNull LoadProfileCallback callback) {
        ServiceManager.get().getProfiles(userID, (Boolean success, ArrayList<ProfileModel> models) -> {
            // Only the first returned profile is used; on failure or an empty list the callback
            // never runs and recipientProfile stays null.
            if (success && !models.isEmpty()) {
                callback.onProfileLoaded(models.get(0));
            }
        });
    }

    @NonNull
    private List<ChatAdapter.Item> loadChatMessages(@NonNull String userID) {
        final List<ChatAdapter.Item> returnItems = new ArrayList<>();
        // The first cursor yields message row ids; each is read in full by a second cursor, and
        // rows are added in the order the ids come back.
        Cursor cursor = ChatDataBaseHelper.getInstance().getChatHistoryIDsForUser(userID);
        ChatDataBaseHelper.getInstance().performTransaction(cursor, (Cursor c) -> {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                Cursor namesCursor = ChatDataBaseHelper.getInstance().getChatMessageForBaseId(id);
                ChatDataBaseHelper.getInstance().performTransaction(namesCursor, (Cursor v) -> {
                    // moveToNext on a fresh cursor moves to its first row.
                    v.moveToNext();
                    returnItems.add(new ChatMessageModel(v));
                });
            }
        });
        return returnItems;
    }

    /**
     * Receives the loaded profile; onCreate passes onProfileLoaded as a method reference.
     */
    private interface LoadProfileCallback {

        void onProfileLoaded(@NonNull ProfileModel model);
    }
}
