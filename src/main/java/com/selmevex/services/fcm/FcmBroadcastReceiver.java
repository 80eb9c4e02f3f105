package com.selmevex.services.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.selmevex.utils.TJLog;

/**
 * Forwards each push intent to MyFirebaseMessagingService in this package and reports RESULT_OK.
 */
public class FcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TJLog.d(FcmBroadcastReceiver.class.getSimpleName(), "Push received");
        // Explicitly specify that MyFirebaseMessagingService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                MyFirebaseMessagingService.class.getName());

        // From Android O on, a background app has to use startForegroundService to start a
        // service. Older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent.setComponent(comp));
        } else {
            context.startService((intent.setComponent(comp)));
        }

        setResultCode(Activity.RESULT_OK);
    }
}
