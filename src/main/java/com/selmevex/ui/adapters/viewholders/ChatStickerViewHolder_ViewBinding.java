package com.selmevex.ui.adapters.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;

/**
 * Assigns the package-private @BindView fields of ChatStickerViewHolder from the row view.
 */
public class ChatStickerViewHolder_ViewBinding implements Unbinder {

  private ChatStickerViewHolder target;

  @UiThread
  public ChatStickerViewHolder_ViewBinding(ChatStickerViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'container'",
        RelativeLayout.class);
    target.imgMessage = Utils.findRequiredViewAsType(source, R.id.imgMessage, "field 'imgMessage'",
        ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'",
        ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatStickerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.imgMessage = null;
    target.progressWheel = null;
  }
}
