/*
 * Connects the views of an outgoing image chat row to its ImageItemDelegate.ViewHolderOut. It
 * follows the same steps as the incoming binding but also looks up the state text view. Each view
 * is found by id in the row layout, cast and stored in the holder. The avatar's clicks are
 * debounced and forwarded to onAvatarClicked. unbind clears every field and the avatar listener,
 * and a second call throws.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;

public class ImageItemDelegate$ViewHolderOut_ViewBinding implements Unbinder {
  private ImageItemDelegate.ViewHolderOut target;

  private View avatarView;

  @UiThread
  public ImageItemDelegate$ViewHolderOut_ViewBinding(ImageItemDelegate.ViewHolderOut target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    // The avatar view is held here so unbind can remove its listener after the holder's fields are
    // set to null.
    avatarView = view;
    // Debouncing stops a burst of taps from calling onAvatarClicked more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClicked(p0);
      }
    });
    target.imagePic = Utils.findRequiredViewAsType(source, R.id.image_pic, "field 'imagePic'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    // Only the outgoing layout is required to contain text_state, because the incoming holder has
    // no such field.
    target.textState = Utils.findRequiredViewAsType(source, R.id.text_state, "field 'textState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageItemDelegate.ViewHolderOut target = this.target;
    // The null target marks bindings that are already cleared, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.imageAvatar = null;
    target.imagePic = null;
    target.progressWheel = null;
    target.textDate = null;
    target.textTime = null;
    target.textState = null;

    // Clearing the listener releases the anonymous class that refers to the holder.
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
