package com.selmevex.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.selmevex.async.tasks.CallbackTask;
import com.selmevex.utils.BitmapUtils;

import java.io.FileNotFoundException;

/**
 * Decodes an image address (gallery, camera file, map snapshot) to a bitmap of at most 600 x 600
 * px off the main thread. An address that gives no image is reported through onError.
 */
public class DecodeUriTask extends CallbackTask<Bitmap> {

    private final Context context;
    private final Uri uri;

    private DecodeUriTask(Context context, Uri uri, CallbackTask.Callback<Bitmap> callback) {
        super(callback);
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    public static DecodeUriTask execute(@NonNull Context context, @NonNull Uri uri, @NonNull CallbackTask.Callback<Bitmap> callback) {
        DecodeUriTask task = new DecodeUriTask(context, uri, callback);
        task.executeOnExecutor(THREAD_POOL_EXECUTOR);
        return task;
    }

    @Override
    protected Bitmap onExecute() throws Exception {
        Bitmap bitmap = BitmapUtils.decodeUri(context, uri);
        if (bitmap == null) {
            throw new FileNotFoundException("No image at " + uri);
        }
        return bitmap;
    }
}
