/*
 * Abstract base for the app's screens: it wraps each subclass layout in a shared base layout,
 * binds the chat and location services between onStart and onStop, and registers four broadcast
 * receivers between onResume and onPause. Receiver callbacks lead to chat login, a full profile
 * reload through makeFirstAppLoad, message sounds and a sliding in-app notification banner. The
 * mState field mirrors the lifecycle, so asynchronous callbacks can check isDestroyed or
 * isAvailable before they touch the UI. When a subclass enables shouldShowAd and the app is not
 * the pro version, an ad fragment is placed under the content, and footerReady and onPause move
 * the content above it or release it.
 */
package com.selmevex.ui.common;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindAnim;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.gson.GsonBuilder;
import com.selmevex.R;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.managers.InappManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.models.LocalNotificationModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.ChatMessageReceiver;
import com.selmevex.receivers.LocalNetworkReceiver;
import com.selmevex.receivers.PhotoApproveReceiver;
import com.selmevex.receivers.TJMessageReceiver;
import com.selmevex.services.ChatService;
import com.selmevex.services.LocationService;
import com.selmevex.services.fcm.MyFirebaseMessagingService;
import com.selmevex.ui.activities.ChatActivity;
import com.selmevex.ui.activities.UsersProfileActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.fragments.MoPubFragment;
import com.selmevex.utils.Permissions;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the receiver and ad callbacks itself, so each receiver field below is constructed
 * with this activity as its listener.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        LocalNetworkReceiver.Callbacks,
        ChatMessageReceiver.Callbacks,
        TJMessageReceiver.Callbacks,
        PhotoApproveReceiver.Callbacks,
        MoPubFragment.AdStateListener {

    /**
     * Static, so it is shared by every activity: a dialog-themed activity sets it instead of
     * showing a message, and checkMissedMessage in the next non-dialog activity to resume shows
     * that message and clears the flag.
     */
    protected static boolean isHasNewMessages;

    public static final int LAYOUT_BASE = R.layout.activity_base;

    /**
     * Layout inflated into the base container, or 0 to skip the base layout.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Hook run only after the app-load request and the droidReg request in makeFirstAppLoad have
     * both succeeded.
     */
    @CallSuper
    protected void onFirstAppLoadCompleted() {
    }

    /**
     * Receiving updates of network connections.
     */
    protected LocalNetworkReceiver networkReceiver = new LocalNetworkReceiver(this);

    /**
     * Receiving updates of photo approving event.
     */
    protected PhotoApproveReceiver photoApproveReceiver = new PhotoApproveReceiver(this);

    /**
     * Receiving updates of TJ messages.
     */
    protected TJMessageReceiver tjMessageReceiver = new TJMessageReceiver(this);

    /**
     * Listening new messages.
     */
    private ChatMessageReceiver messageReceiver = new ChatMessageReceiver(this);

    /**
     * Service for connection to chat server.
     */
    protected ChatService chatService;

    /**
     * Service for location activity
     */
    protected LocationService locationService;

    /** Show local message in notification layout */
    @Nullable @BindView(R.id.local_notification_image)
    protected ImageView notificationImage;
    /**
     * These three views are optional; layouts without the banner leave them null, and
     * showLocalNotification returns early if any of them is null.
     */
    @Nullable @BindView(R.id.local_notification_text)
    protected TextView notificationText;
    @Nullable @BindView(R.id.local_notification_layout)
    protected View notificationLayout;

    /**
     * Both animations stay null when getLayoutId returns 0, because binding then never runs;
     * initNotificationView attaches their listeners.
     */
    @BindAnim(R.anim.slide_in_from_bottom) protected Animation slideInAnimation;
    @BindAnim(R.anim.slide_out_to_bottom) protected Animation slideOutAnimation;

    /**
     * True from the start of the slide-in until the end of the slide-out; while it is true, new
     * banners are dropped.
     */
    protected boolean isNotificationVisible;

    /**
     * Most recent lifecycle callback reached; it is still null before onCreate.
     */
    protected State mState;

    /**
     * Whether the chat service is bound.
     */
    protected boolean isChatServiceBound = false;
    /**
     * Whether the location service is bound.
     */
    protected boolean isLocationServiceBound = false;
    /**
     * Whether onStart has requested the chat service binding.
     */
    private boolean isChatServiceBindRequested = false;
    /**
     * Whether the location service binding has been requested since onStart.
     */
    private boolean isLocationServiceBindRequested = false;

    /**
     * Subclasses set this to defer message croutons through isHasNewMessages instead of showing
     * them.
     */
    protected boolean isDialogTheme = false;

    /**
     * Container that holds the inflated subclass layout; it is null when getLayoutId returns 0.
     */
    @Nullable
    @BindView(R.id.base_main_container)
    FrameLayout sharedFragment;

    public int getSharedFragmentId() {
        return R.id.base_main_container;
    }

    /**
     * Marks the service bound before the cast, so onStop still unbinds if the cast fails; in that
     * case chatService stays null and logInChatManager does nothing.
     */
    private ServiceConnection chatServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                isChatServiceBound = true;
                try {
                    final ChatService.XMPPBinder binder = (ChatService.XMPPBinder) service;
                    chatService = binder.getService();
                    logInChatManager();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } catch (Exception e){
                Crashlytics.logException(e);
            }
        }

        /** Called when the connection with the service disconnects. */
        public void onServiceDisconnected(ComponentName className) {
            isChatServiceBound = false;
            chatService = null;
        }
    };

    /**
     * Runs off the main thread through AsyncTask.execute. The field is copied to a local first, so
     * a disconnect that nulls chatService between the check and the call cannot cause a
     * NullPointerException.
     */
    protected void logInChatManager() {
        AsyncTask.execute(() -> {
            ChatService service = chatService;
            if (isChatServiceBound && service != null) {
                service.logInChatManager();
            }
        });
    }

    /**
     * A binder of any other type leaves locationService null while isLocationServiceBound is still
     * true, so onStop still unbinds.
     */
    private ServiceConnection locationServiceConnection = new ServiceConnection(){
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                isLocationServiceBound = true;
                if (service instanceof LocationService.LocalBinder) {
                    locationService = ((LocationService.LocalBinder) service).getServerInstance();
                    locationService.startListen();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            isLocationServiceBound = false;
            locationService = null;
        };
    };

    /**
     * With a layout id of 0 nothing is set as content and nothing is bound, so every bound view
     * and animation stays null for the life of the activity.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mState = State.CREATED;

        if (getLayoutId() != 0) {

            setContentView(LAYOUT_BASE);
            // Inflated with no parent, so the root's layout attributes are ignored;
            // FrameLayout.addView then gives it match_parent in both directions.
            View layout = LayoutInflater.from(this).inflate(getLayoutId(), null);

            sharedFragment = ButterKnife.findById(this, R.id.base_main_container);
            sharedFragment.addView(layout);

            // The ad fragment is added only when the subclass opts in and the app is not the pro
            // version.
            if (shouldShowAd() && !Utils.isProVersion()){
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.ad_container, new MoPubFragment())
                        .commit();
            }

            TJLog.d("SELMEVEX", "line 172");
            // Binding runs after addView, so views inside the subclass layout are found as well,
            // and before initNotificationView, which dereferences the bound animations.
            ButterKnife.bind(this);
            initNotificationView();
        }
    }

    /**
     * The result of bindService is stored, so onStop can unbind even if onServiceConnected never
     * ran.
     */
    @CallSuper @Override protected void onStart() {
        super.onStart();

        mState = State.STARTED;

        Intent intent = new Intent(this, ChatService.class);
        isChatServiceBindRequested = bindService(intent, chatServiceConnection, Context.BIND_AUTO_CREATE);

        /**
         * Binding to the location service
         */
        Permissions.checkGranted(this, Manifest.permission.ACCESS_FINE_LOCATION, new Permissions.Callback() {
            // With the permission granted, the location service is bound; onServiceConnected then
            // starts listening.
            @Override
            public void onGranted(@NonNull final String[] permissions) {
                Intent locationServiceIntent = new Intent(BaseActivity.this, LocationService.class);
                isLocationServiceBindRequested = bindService(locationServiceIntent, locationServiceConnection, Context.BIND_AUTO_CREATE);
            }

            // isPermissionRequested stops later onStart calls from asking again or stacking
            // dialogs; only a grant in onRequestPermissionsResult resets it.
            @Override
            public void onDenied(@NonNull final String[] permissions,
                                 final boolean shouldShowRationale) {
                if (isPermissionRequested){
                    return;
                }
                isPermissionRequested = true;
                // When a rationale should be shown, the system prompt is requested with code 112;
                // otherwise an explanatory dialog is shown that names the permission.
                if (shouldShowRationale) {
                    Permissions.request(BaseActivity.this, 112,
                            permissions);
                } else {

                    // Any earlier dialog is dismissed before its reference is replaced, so it is
                    // not left on screen with no reference.
                    if (needLocationDialog != null && needLocationDialog.isShowing()) {
                        needLocationDialog.dismiss();
                    }

                    needLocationDialog = SharedDialogs.showNeedPermission(
                            BaseActivity.this,
                            R.string.need_location_permission,
                            permissions[0]);
                }
            }
        });

        // Paired with end in onStop; both calls use getIndexApiAction, so an override must return
        // a matching action each time.
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    /**
     * Receivers are active only while the activity is in the foreground; checkMissedMessage then
     * replays events that arrived while no activity was listening.
     */
    @CallSuper @Override protected void onResume() {
        super.onResume();

        mState = State.RESUMED;

        registerReceiver(networkReceiver, networkReceiver.getIntentFilter());
        registerReceiver(photoApproveReceiver, photoApproveReceiver.getIntentFilter());
        registerReceiver(tjMessageReceiver, tjMessageReceiver.getIntentFilter());
        registerReceiver(messageReceiver, messageReceiver.getIntentFilter());

        checkMissedMessage();
    }

    /**
     * The unregistration must mirror onResume exactly, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @CallSuper @Override protected void onPause() {
        super.onPause();

        mState = State.PAUSED;

        unregisterReceiver(networkReceiver);
        unregisterReceiver(photoApproveReceiver);
        unregisterReceiver(tjMessageReceiver);
        unregisterReceiver(messageReceiver);

        // Clears the ABOVE rule (anchor 0) so the content no longer sits above the ad; footerReady
        // adds the rule again. The cast requires the container's parent in the base layout to be a
        // RelativeLayout.
        if (getLayoutId() != 0 && shouldShowAd()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sharedFragment.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, 0);
            sharedFragment.setLayoutParams(params);
        }
    }

    @CallSuper @Override protected void onStop() {
        super.onStop();

        mState = State.STOPPED;

        // Unbinds if onStart requested the binding or a connection callback reported it as bound.
        if (isChatServiceBound || isChatServiceBindRequested) {
            unbindService(chatServiceConnection);
        }
        // Every flag and service reference is reset, because no connection callback reports a
        // disconnect after unbindService; the next onStart starts from a clean state.
        isChatServiceBindRequested = false;
        isChatServiceBound = false;
        chatService = null;

        if (isLocationServiceBound || isLocationServiceBindRequested){
            unbindService(locationServiceConnection);
        }
        isLocationServiceBindRequested = false;
        isLocationServiceBound = false;
        locationService = null;

        FirebaseUserActions.getInstance().end(getIndexApiAction());
    }

    @CallSuper @Override protected void onDestroy() {
        super.onDestroy();

        mState = State.DESTROYED;
    }

    /**
     * Overrides Activity.isDestroyed and answers from mState, so it is true only after onDestroy
     * has run.
     */
    public boolean isDestroyed() {
        return mState == State.DESTROYED;
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode,
                                              final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to InappManager, whatever screen started the request.
        InappManager.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Last location-permission dialog shown, kept so it can be dismissed before another one
     * replaces it.
     */
    private Dialog needLocationDialog;
    private boolean isPermissionRequested;
    /**
     * Handles only request code 112 from onDenied. A grant binds the location service and lets a
     * later denial prompt again; a denial shows the dialog and leaves isPermissionRequested set,
     * so onStart does not ask again.
     */
    @Override public void onRequestPermissionsResult(final int requestCode,
                                                     @NonNull final String[] permissions,
                                                     @NonNull final int[] grantResults) {
        if (Permissions.checkRequestPermissionsResult(112,
                requestCode, grantResults)) {
            Intent locationServiceIntent = new Intent(BaseActivity.this, LocationService.class);
            isLocationServiceBindRequested = bindService(locationServiceIntent, locationServiceConnection, Context.BIND_AUTO_CREATE);
            isPermissionRequested = false;
        } else if (112 == requestCode) {
            needLocationDialog = SharedDialogs.showNeedPermission(this, R.string.need_location_permission, permissions[0]);
        }
    }

    /**
     * With a fully loaded profile, only the chat login runs; with no profile or a partly loaded
     * one, makeFirstAppLoad runs, and it also logs into chat on success.
     */
    @Override public void onNetworkConnected(boolean isConnected) {
        if(isConnected) {
            if(ProfileManager.get().hasUserProfile()
                    && !ProfileManager.get().getProfile().isPartlyLoaded()) {
                logInChatManager();
            } else {
                makeFirstAppLoad(ProfileManager.get(), null);
            }
        }
        // Runs whether or not the network is connected, and only when app settings are stored.
        if (Preferences.getAppSettings(this) != null) {
            ChatManager.get().connect();
        }
    }

    @Override public void onNetworkDisconnected() {

    }

    /**
     * Both conditions must hold: mute off and new-message sounds on, which defaults to true. With
     * MUTE_SETTINGS false and NEW_MESSAGE_SETTINGS never stored, this returns true.
     */
    @Override public boolean shouldPlaySound(@NonNull String message) {
        return !Preferences.get(this).boolValue(Preferences.Key.MUTE_SETTINGS)
                && Preferences.get(this).boolValue(Preferences.Key.NEW_MESSAGE_SETTINGS, true);
    }

    @Override public boolean shouldShowMessage(@NonNull String message) {
        return true;
    }

    /**
     * Fetches the sender's profile asynchronously and shows the banner only if data arrived and
     * the activity is not destroyed. A tap opens the chat for UserPM notifications and the profile
     * screen for any other type; exceptions in the callback are ignored.
     */
    public void showMessage(@NonNull LocalNotificationModel notificationModel){
        final BaseActivity self = BaseActivity.this;

        TJLog.d("firebase notification id: ", "line 275" +notificationModel.getUserId()+" "+notificationModel.getMessage());

        ServiceManager.get().getUserProfile(notificationModel.getUserId(), (success, data) -> {
            TJLog.d("firebase notification id: ", "line 277" + success.toString()+" "+notificationModel.getMessage());
            if(data!=null && !isDestroyed()){
                try {
                    self.showLocalNotificationUser(data, notificationModel.getMessage(), v -> {
                        if (LocalNotificationModel.LocalNotificationType.UserPM == notificationModel.getNotificationType()) {
                            TJLog.d("firebase notification id: ", "line 279");
                            Intent intent = new Intent(self, ChatActivity.class);
                            intent.putExtra(com.selmevex.managers.ServiceManager.KEY_USER_ID, notificationModel.getUserId());
                            startActivityForResult(intent, UsersProfileActivity.REQUEST_CODE);
                            overridePendingTransition(R.anim.slide_from_right, R.anim.to_left);
                        } else {
                            TJLog.d("firebase notification id: ", "line 286");
                            Intent usersProfileActivity = new Intent(self, UsersProfileActivity.class);
                            usersProfileActivity.putExtra("user_key", data);
                            startActivity(usersProfileActivity);
                        }
                    });
                } catch (Exception e){}
            }
        });
    }

    @Override public void playSound() {
        Utils.playNewMessageNotification(this);
    }

    /**
     * A dialog-themed activity only sets the shared flag. Otherwise the last stored message is
     * shown as a crouton, and the messages' state is updated to "1"; an empty message shows
     * nothing and updates nothing.
     */
    @Override public void onMessageReceived() {
        if (isDialogTheme) {
            isHasNewMessages = true;
            return;
        }
        String message = ChatDataBaseHelper.getInstance().getLastSelmevexMessage();
        if (!TextUtils.isEmpty(message)) {
            Utils.showTextCrouton(this, message);
            ChatDataBaseHelper.getInstance().updateMessagesState("1");
        }
    }

    /**
     * A photo-approval broadcast triggers a full profile reload with no loader view.
     */
    @Override public void onPhotoApproved() {
        makeFirstAppLoad(ProfileManager.get(), null);
    }

    /**
     * Once the ad footer is ready, the content container is placed above ad_container; the
     * container found here is the same view as sharedFragment.
     */
    @Override
    public void footerReady() {
        if (getLayoutId() != 0 && shouldShowAd()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.base_main_container).getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.ad_container);
            findViewById(R.id.base_main_container).setLayoutParams(params);
        }
    }

    /**
     * isAvailable and isDestroyed are derived from these values.
     */
    public static enum State {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    /**
     * Off by default; subclasses override it to get the ad fragment and the layout changes in
     * onPause and footerReady.
     */
    protected boolean shouldShowAd(){
        return false;
    }

    /**
     * @param message string.
     * @param clickListener indicate what action will be passed, when a user clicks on container.
     */
    public void showLocalNotification(final Drawable imageDrawable,
                                      final String message,
                                      final View.OnClickListener clickListener) {
        // Only one banner is shown at a time; a missing view, a visible banner or an empty message
        // drops the request without queuing it.
        if (notificationText == null
                || notificationLayout == null
                || notificationImage == null
                || isNotificationVisible
                || TextUtils.isEmpty(message)){
            return;
        }
        notificationText.setText(message);

        // The previous image is cleared before the new one is set.
        notificationImage.setImageDrawable(null);

        // With no image, the launcher icon is shown instead.
        if (imageDrawable == null) {
            final Drawable launcherDrawable = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
            notificationImage.setImageDrawable(launcherDrawable);
        } else {
            notificationImage.setImageDrawable(imageDrawable);
        }
        // A tap always hides the banner first, then runs the caller's listener if one was given.
        notificationLayout.setOnClickListener(v -> {
            hideAnimatedLocalNotification();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        showAnimatedLocalNotification();
    }

    public void showLocalNotificationUser(@NonNull ProfileModel data,
                                     String message,
                                     final View.OnClickListener clickListener){
        // The thumbnail is cropped to a circle before the banner is shown. If the load fails,
        // onResourceReady never runs and no banner appears.
        Glide.with(this)
                .load(data.getThumb())
                .bitmapTransform(new CropCircleTransformation(this))
                .into(new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        TJLog.d("firebase notification id", "line 356 "+message);
                        try {
                            showLocalNotification(resource, message, clickListener);
                        } catch (Exception e){
                        }
                    }
                });
    }

    public final void hideKeyboard() {
        hideKeyboard(null);
    }

    /**
     * Without a view, the current focus is used; when nothing has focus, the NullPointerException
     * is caught and the keyboard stays as it is.
     */
    public final void hideKeyboard(@Nullable View viewFromForm) {
        if (viewFromForm == null) {
            viewFromForm = getCurrentFocus();
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(viewFromForm.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void showKeyboard(@NonNull final View view){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showAnimatedLocalNotification(){
        TJLog.d("firebase notification id : ", "line 363");
        // Clearing first replaces any animation that is still running on the banner.
        notificationLayout.clearAnimation();
        notificationLayout.startAnimation(slideInAnimation);
    }

    private void hideAnimatedLocalNotification(){
        // The offset goes back to 0 because the automatic hide sets it to 3000; a tap hides the
        // banner at once.
        slideOutAnimation.setStartOffset(0);
        notificationLayout.clearAnimation();
        notificationLayout.startAnimation(slideOutAnimation);
    }

    /**
     * Chains the two animations: slide-in shows the layout, its end starts the delayed slide-out,
     * and the end of the slide-out hides the layout and allows the next banner.
     */
    private void initNotificationView(){
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isNotificationVisible = true;
                notificationLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With a 3000 ms start offset, the banner stays fully shown for about three
                // seconds before it slides out.
                slideOutAnimation.setStartOffset(3000);
                notificationLayout.startAnimation(slideOutAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isNotificationVisible = false;
                notificationLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public View getSharedFragmentView(){
        return sharedFragment;
    }

    /**
     * Fragment transactions are allowed only while the Activity is neither finishing nor destroyed.
     *
     * @return true if the changes to a fragment are permitted, otherwise false.
     */
    protected boolean canPerformTransaction() {
        // Uses the overridden isDestroyed, so it depends on mState.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * The profile-update flag set by the messaging service becomes an app-wide PHOTO_APPROVED
     * broadcast and is then cleared, so it fires only once.
     */
    private void checkMissedMessage(){
        if (MyFirebaseMessagingService.isShouldUpdateProfile()){
            getApplicationContext().sendBroadcast(new Intent("com.selmevex.receivers.PHOTO_APPROVED"));
            MyFirebaseMessagingService.setProfileUpdated();
        }
        // Deferred messages are shown by the first non-dialog activity to resume, and the shared
        // flag is cleared after that.
        if (isHasNewMessages && !isDialogTheme){
            onMessageReceived();
            isHasNewMessages = false;
        }
    }

    public boolean isAvailable() {
        // True only in CREATED, STARTED and RESUMED, and also while mState is still null, because
        // null equals none of the excluded states.
        return mState != State.DESTROYED && mState != State.STOPPED && mState != State.PAUSED;
    }

    /**
     * Chains three requests: app load, then device registration with the stored REG_ID (default
     * ""), then the support-code fetch. The loader view is shown at the start and hidden only on
     * the failure paths.
     */
    protected void makeFirstAppLoad(ProfileManager profileManager, View loaderView) {
        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }
        ServiceManager.get().appLoadWithSuccess((isSuccess, data) -> {
            if (isSuccess) {
                try {
                    final JSONObject objectUserInfo = new JSONObject(data);
                    // getJSONObject throws JSONException when the user-info key is missing, which
                    // leads to the connection-problem path below.
                    String jsonUser = objectUserInfo.getJSONObject(ServiceManager.KEY_USER_INFO).toString();

                    ProfileModel user = new GsonBuilder().create()
                            .fromJson(jsonUser, ProfileModel.class);
                    if (user == null) {
                        // A null model from Gson goes to the same failure path as a parse error.
                        throw new Exception();
                    }
                    // Marks the profile fully loaded, so the next onNetworkConnected takes the
                    // chat-login branch instead of reloading.
                    user.setPartlyLoaded(false);
                    profileManager.setProfile(user);


                    logInChatManager();
                    Preferences.put(BaseActivity.this).boolValue(Preferences.Key.REGISTRATION_COMPLETED, true);
                    String regId = Preferences.get(BaseActivity.this).stringValue(Preferences.Key.REG_ID, "");

                    ServiceManager.get().droidReg(user.getUserid(), regId, (isSuccess1, data1) -> {
                        if (isSuccess1) {
                            onFirstAppLoadCompleted();

                            ServiceManager.get().getSupportCode((isSuccess2, data2) -> {
                                if (isSuccess2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data2);
                                        // Only the "scode" field is kept; a parse failure is
                                        // logged, and SUPPORT_CODE keeps its previous value.
                                        String supportCode = jsonObject.getString("scode");
                                        Preferences.put(BaseActivity.this).stringValue(Preferences.Key.SUPPORT_CODE, supportCode);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // On a failed registration the response goes to
                            // Utils.showCompletionMessage with the key "msg", and
                            // onFirstAppLoadCompleted is not called.
                            Utils.showCompletionMessage(BaseActivity.this, isSuccess1, data1, "msg");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showTextCrouton(BaseActivity.this, getString(R.string.connection_problem));
                    if (loaderView != null) {
                        loaderView.setVisibility(View.GONE);
                    }
                }
            } else {
                Utils.showTextCrouton(BaseActivity.this, getString(R.string.connection_problem));
                if (loaderView != null) {
                    loaderView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Used for both start and end of the user action, so both calls must receive an equal action.
     */
    public Action getIndexApiAction() {
        return Actions.newView("Base Page", "http://[ENTER-YOUR-URL-HERE]");
    }
}
