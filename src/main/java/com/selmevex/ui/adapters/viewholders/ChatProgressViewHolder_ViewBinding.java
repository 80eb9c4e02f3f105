/*
 * Fills the progress holder's five view fields from the row by id and type, and nulls them again
 * on unbind. Construction must happen on the UI thread with the inflated row. A missing or
 * mistyped view throws at once, naming the field, rather than failing later at first use. unbind
 * may be called only once for each binding.
 */
package com.selmevex.ui.adapters.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;

public class ChatProgressViewHolder_ViewBinding implements Unbinder {

  /**
   * A null value marks the binding as released; unbind checks it.
   */
  private ChatProgressViewHolder target;

  @UiThread
  public ChatProgressViewHolder_ViewBinding(ChatProgressViewHolder target, View source) {
    this.target = target;

    // Every id here must be present in the row layout, or construction throws before the holder
    // can be used.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", 
        RelativeLayout.class);
    target.imgMessage = Utils.findRequiredViewAsType(source, R.id.imgMessage, "field 'imgMessage'"
        , RoundedImageView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.user_image, "field \'profileImg\'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'"
        , ProgressWheel.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_action, "field 'cancelButton'"
        , ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatProgressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any second call throw instead of running
    // again.
    this.target = null;

    target.container = null;
    target.imgMessage = null;
    target.profileImg = null;
    target.progressWheel = null;
    target.cancelButton = null;
  }
}
