package com.selmevex.services.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.chat.MessageState;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.models.LocalNotificationModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.ChatMessageReceiver;
import com.selmevex.receivers.TJMessageReceiver;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.utils.BitmapUtils;
import com.selmevex.utils.Constants;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns data pushes into chat processing, notifications or broadcasts, chosen by the "type" field.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";


    public static final int TYPE_FROM_USER = 1;
    public static final int TYPE_PHOTO_APPROVAL = 2;
    public static final int TYPE_PROFILE_UPDATE = 3;
    public static final int TYPE_CUSTOM_MESSAGE = 4;
    public static final int TYPE_FAVORITE = 5;


    public static final int NOTIFICATION_ID_ADMIN = 1;
    public static final int NOTIFICATION_ID_USER = 2;
    public static final int NOTIFICATION_ID_FORGROUND = 100;

    private static final String SENDER_ID = "sender_id";

    /**
     * Static state shared by all instances: the number of user notifications shown, each sender's
     * text joined by newlines, and cached profiles. Only clearData resets them.
     */
    private static int count = 0;
    private static HashMap<String, String> messages = new HashMap<>();
    private static HashMap<String, ProfileModel> users = new HashMap<>();
    private Gson gson = new Gson();
    private static boolean shouldUpdateProfile = false;

    /**
     * Written in the makeCkPush callback and read by the loop in processMessage.
     */
    private static boolean shouldRepeat = false;

    @Override
    public void onCreate() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        TJLog.d(TAG, "Firebase Message From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            TJLog.d(TAG, "Firebase Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            TJLog.d(TAG, "Firebase Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        int type;
        String uid, body;



        Map<String, String> message = remoteMessage.getData();

        try {
            // A missing or non-numeric "type" throws here. The outer catch then shows the "msg"
            // field, if present, with an empty uid, which goes to the admin notification.
            type = Integer.valueOf(message.get("type"));

            uid = message.get(SENDER_ID);
            body = message.get("body");

            // Types not listed fall through and show nothing.
            switch (type) {
                case TYPE_FROM_USER:
                    // Only processMessage is retried. The notification shows body once.
                    try {
                        processMessage(uid, body);
                    } catch (Exception e) {
                        try {
                            processMessage(uid, body);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        sendNotification(uid, body, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                case TYPE_PHOTO_APPROVAL:

                    try {
                        // Read through isShouldUpdateProfile and cleared by setProfileUpdated. The
                        // text comes from "data", not "body".
                        shouldUpdateProfile = true;
                        body = message.get("data");
                        // A null uid leads to the admin notification, and type is passed on to the
                        // activity.
                        showNotification(null, body, type);

                        Intent i = new Intent(Constants.APPROVED_ACTION);
                        getApplicationContext().sendBroadcast(i);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case TYPE_PROFILE_UPDATE:
                    sendNotification(uid, null, body);
                    break;
                case TYPE_CUSTOM_MESSAGE:
                    sendNotification(uid, null, body);
                    break;
                case TYPE_FAVORITE:
                    try {
                        processMessage(uid, body);
                        sendNotification(uid, body, null);
                    } catch (Exception e) {
                        sendNotification(uid, null, body);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (message.containsKey("msg")) {
                showNotification("", message.get("msg"));
            }
        }

    }



    @Override
    public void onNewToken(String refreshedToken) {
        TJLog.d(TAG, "Firebase Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        TJLog.d(TAG, "Firebase Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void handleNow() {
        TJLog.d(TAG, "Short lived task is done.");
    }

    /**
     * Stores the token and a fixed app version in preferences. Nothing is sent to the server here.
     */
    private void sendRegistrationToServer(String token) {
        Preferences.put(this).stringValue(Preferences.Key.REG_ID, token);

        Preferences.put(this).intValue(Preferences.Key.APP_VERSION, 1040);

    }

    /**
     * Show a notification with the preferred message if present, otherwise with the given message.
     */
    private void sendNotification(String holder, String message, String preferredMessage) {
        if (!TextUtils.isEmpty(preferredMessage)) {
            showNotification(holder, preferredMessage);
        } else {
            showNotification(holder, message);
        }
    }

    /**
     * Only sender "1" is handled. It fetches pending messages with makeCkPush and stores each one
     * in the chat database as seen. The loop repeats while the callback leaves shouldRepeat true.
     * A "No Message" reply ends it and notifies the chat listeners for the sender. A JSON error
     * ends it without notifying.
     */
    private void processMessage(String sender, String merssage) {

        if ("1".equals(sender)) {
            String id = Preferences.get(this).stringValue(Preferences.Key.USER_ID, null);
            do {
                ServiceManager.get().makeCkPush(getApplicationContext(), id, (successful, response) -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws on a missing "msg", which goes to the catch and stops
                        // the loop.
                        String messageFromAdmin = jsonObject.getString("msg");
                        if (("No Message".equalsIgnoreCase(messageFromAdmin)) || (messageFromAdmin == null)) {
                            ChatDataBaseHelper.getInstance().notifyListeners(sender);
                            getApplicationContext().sendBroadcast(new Intent(TJMessageReceiver.ACTION_TJ_MESSAGE_RECEIVED).setPackage(getPackageName()));
                            shouldRepeat = false;
                        } else {
                            ChatMessageModel.MessageDataBuilder builder = new ChatMessageModel.MessageDataBuilder();
                            builder
                                    .addText(messageFromAdmin)
                                    .addBodyText(messageFromAdmin);

                            ChatDataBaseHelper.getInstance().addMessageToBase(
                                    UUID.randomUUID().toString(),
                                    builder.build().toString(),
                                    sender,
                                    Calendar.getInstance().getTimeInMillis(),
                                    true,
                                    false,
                                    0,
                                    true,
                                    MessageState.SEEN.rawValue
                            );
                            shouldRepeat = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shouldRepeat = false;
                    }


                });
            } while (shouldRepeat);


            return;
        }

    }

    private void showNotification(String uid, String message) {
        showNotification(uid, message, -1);
    }

    /**
     * One sender: the title is the nickname, and the text is the body, or the has_messages string
     * with count once more than one notification was shown. Several senders: one big-text line per
     * sender plus a summary of count and sender total. Example: two messages from A and one from B
     * give lines for 2 and 1 and a summary of 3 from 2.
     */
    private Notification userNotification(String uid, String body, String channelId) {
        //Save new message
        if (messages.containsKey(uid)) {
            // Each body is stored with a trailing newline, so split("\\n") later counts that
            // sender's messages. split drops trailing empty strings: "hi\nok\n" gives 2.
            messages.put(uid, messages.get(uid) + body + "\n");
        } else {
            messages.put(uid, body + "\n");
        }

        int size = messages.keySet().size();

        StringBuilder sb = new StringBuilder();
        String[] keys = messages.keySet().toArray(new String[size]);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        String contentTitle;
        String contentText = body;
        String summaryText = "";
        intent.putExtra(Constants.AFTER_PUSH_CODE, true);
        // With several senders the activity gets all sender ids, with one only that id.
        if (keys.length > 1) {
            intent.putExtra(ServiceManager.KEY_USERS, keys);
        } else {
            intent.putExtra(ServiceManager.KEY_USER_ID, uid);
        }
        // The fixed request code with FLAG_UPDATE_CURRENT makes each new user notification replace
        // the extras of the earlier pending intent.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID_USER, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The nickname and thumb lookups below read the profile that loadUser puts into users.
        if (!users.containsKey(uid)) {
            TJLog.d("firebase notification line 371 ",uid);
            loadUser(uid);
        }

        if (size == 1) { //Only one message
            contentTitle = users.containsKey(uid) ? users.get(uid).getNickname() : getString(R.string.app_name);
            if (count != 1)
                contentText = String.format(getString(R.string.has_messages), count);
        } else { //Has mess from different users
            for (String senderId : keys) {
                int messageCount = messages.get(senderId).split("\\n").length;
                String nickname = users.containsKey(senderId) ? users.get(senderId).getNickname() : getString(R.string.app_name);

                if (messageCount == 1) {
                    sb.append(String.format(getString(R.string.has_message_from), nickname) + "\n");
                } else {
                    sb.append(String.format(getString(R.string.has_messages_from), messageCount, nickname) + "\n");
                }
            }

            summaryText = String.format(getString(R.string.notification_summary_text), count, size);

            contentTitle = getString(R.string.app_name);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .setOngoing(false)
                .setAutoCancel(true);


        if (size != 1) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(sb.toString())
                            .setSummaryText(summaryText));
        } else {
            if (users.containsKey(uid) && Utils.isValidPhoto(users.get(uid).getThumb())) {

                try {
                    // get() blocks until the 100x100 circle-cropped image loads. If it is
                    // interrupted or fails, the notification has no large icon.
                    Bitmap bitmap = BitmapUtils.drawableToBitmap( Glide.with(this)
                            .load(users.get(uid).getThumb())
                            .bitmapTransform(new CropCircleTransformation(this))
                            .into(100, 100).get());
                    notificationBuilder.setLargeIcon(bitmap);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
        TJLog.d("Firebase UserNotification","LINE 428");
        System.out.print(notificationBuilder);

        return notificationBuilder.build();
    }


    /**
     * Caches the profile only on success with a non-null model. Otherwise users gets no entry for
     * uid.
     */
    private void loadUser(final String uid) {


        ServiceManager.get().getUserProfileSync(uid, new ResponseHandlerInterface<ProfileModel>() {
            @Override
            public void onComplete(Boolean successful, ProfileModel model) {
                TJLog.d("Firebase ", "445");
                System.out.print(successful);
                if (!successful) {
                    return;
                }
                TJLog.d("Firebase ", "447");

                if (null == model) {
                    return;
                }
                TJLog.d("Firebase ", "449");
                System.out.print(model);
                users.put(uid, model);
            }
        });
    }

    /**
     * Opens MainActivity for user "1" with the push type. Its own request code keeps this pending
     * intent apart from the user one.
     */
    private Notification adminNotification(String message, int type, String channelId) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(ServiceManager.KEY_USER_ID, "1");
        intent.putExtra(Constants.AFTER_PUSH_CODE, true);
        intent.putExtra("type", type);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID_ADMIN, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentText(message)
                .setContentTitle(getString(R.string.team))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();
    }

    /**
     * Pushes from blocked senders are dropped. A null, empty or "1" uid gives the admin
     * notification. When the app is in the foreground, a user message is only broadcast inside
     * this package: no notification is shown and count is unchanged. Otherwise the user
     * notification replaces the earlier one under the same id.
     */
    private void showNotification(String uid, String message, int type) {


        if (UsersDataBaseHelper.getInstance().hasBlockedUser(uid)) {
            return;
        }
        int id;
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "Selmevex";
        // Creating a channel that already exists leaves it unchanged, so this is repeated on every
        // push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Selmevex", NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }
        if (uid == null || "".equals(uid) || "1".equals(uid)) {
            TJLog.d("firebase messaging log:", " adminNotification");
            notification = adminNotification(message, type, channelId);
            id = NOTIFICATION_ID_ADMIN;

        } else {
            if (TJApp.isForeground()) {

                Intent sendingIntent = new Intent(ChatMessageReceiver.ACTION_NEW_MESSAGE);
                sendingIntent.setPackage(getApplicationContext().getPackageName());
                sendingIntent.putExtra(ServiceManager.KEY_USER_ID, uid);
                sendingIntent.putExtra(ChatMessageReceiver.EXTRA_NOTIFICATION_DATA, new LocalNotificationModel(LocalNotificationModel.LocalNotificationType.UserAction, uid, message));
                getApplicationContext().sendBroadcast(sendingIntent);
                return;
            } else {

                count++;
                id = NOTIFICATION_ID_USER;
                TJLog.d("firebase messaging log:", " UserNotification line 499: " + message + " :" + uid);
                notification = userNotification(uid, message, channelId);
            }
        }
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        try {
            // The priority field only matters before Android O, where the channel importance takes
            // over. The catch covers runtimes that lack the field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_HIGH;
            }
        } catch (NoSuchFieldError e) {
        }

        notificationManager.notify(id, notification);
    }

    /**
     * Resets the counter, the per-sender texts and the profile cache, so the next user
     * notification starts from one message.
     */
    public static void clearData() {
        count = 0;
        messages = new HashMap<>();
        users = new HashMap<>();
    }

    public static void setProfileUpdated() {
        shouldUpdateProfile = false;
    }

    public static boolean isShouldUpdateProfile() {
        return shouldUpdateProfile;
    }


}
