/*
 * Uploads a decoded photo and sends a photo message with the returned URLs. onResult adds a
 * progress row, scrolls the chat to it, starts the upload and stores its handle in
 * progressedRequests under the row's id; on completion the row and handle are removed, and a
 * response whose "res" is true yields original and thumb URLs for ChatManager.
 */
package com.selmevex.ui.activities;

import android.graphics.Bitmap;

import com.loopj.android.http.RequestHandle;
import com.selmevex.async.tasks.CallbackTask;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.models.ProgressMessageModel;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoUploadCallback implements CallbackTask.Callback<Bitmap> {

    final ChatActivity activity;

    PhotoUploadCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Bitmap result) {
        final ProgressMessageModel model = new ProgressMessageModel(result);
        activity.adapter.addItem(model);
        // Scrolls to the last item, the row just added.
        activity.recycleView.smoothScrollToPosition(activity.adapter.getItemCount() - 1);
        PhotoUploadCallback self = this;
        RequestHandle handle = ServiceManager.get().uploadChatImage(result, (Boolean success, String response) -> {
                    self.activity.adapter.removeItem(model);
                    self.activity.progressedRequests.remove(model.getId());
                    if (success) {
                        try {
                            JSONObject o = new JSONObject(response);
                            if (o.getBoolean("res")) {
                                final String original = o.getString("original");
                                final String thumb = o.getString("thumb");
                                ChatManager.get().sendPhoto(self.activity.recipientProfile.getUserid(), original, thumb);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, (bytesWritten, totalSize) -> {
                    // Progress is bytesWritten / totalSize, capped at 1: 300 of 1200 gives 0.25.
                    float progress = (float) bytesWritten / totalSize;
                    model.setProgress(progress > 1 ? 1 : progress);
                    self.activity.adapter.updateItem(model);
                }
        );
        activity.progressedRequests.put(model.getId(), handle);
    }

    /**
     * A decode failure adds no row and starts no upload.
     */
    @Override
    public void onError(Throwable throwable) {

    }
}
