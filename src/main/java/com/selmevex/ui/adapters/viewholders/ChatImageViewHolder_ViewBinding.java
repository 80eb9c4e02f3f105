package com.selmevex.ui.adapters.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;

/**
 * Assigns the @BindView fields of ChatImageViewHolder from the row view.
 */
public class ChatImageViewHolder_ViewBinding implements Unbinder {

  private ChatImageViewHolder target;

  @UiThread
  public ChatImageViewHolder_ViewBinding(ChatImageViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'container'",
        RelativeLayout.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'",
        ProgressWheel.class);
    target.imgMessage = Utils.findRequiredViewAsType(source, R.id.imgMessage, "field 'imgMessage'",
        RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.progressWheel = null;
    target.imgMessage = null;
  }
}
