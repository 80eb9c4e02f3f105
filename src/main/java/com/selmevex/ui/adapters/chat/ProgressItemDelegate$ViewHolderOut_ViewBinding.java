/*
 * Connects the views of an upload-progress chat row to its ProgressItemDelegate.ViewHolderOut. The
 * constructor finds the container, picture, progress wheel, cancel button and avatar by id, casts
 * each one and stores it in the holder. Only the avatar gets a debounced listener that calls
 * onAvatarClicked. unbind nulls every field and removes that listener, and throws if it is called
 * again.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;

public class ProgressItemDelegate$ViewHolderOut_ViewBinding implements Unbinder {
  private ProgressItemDelegate.ViewHolderOut target;

  private View avatarView;

  @UiThread
  public ProgressItemDelegate$ViewHolderOut_ViewBinding(ProgressItemDelegate.ViewHolderOut target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.imagePic = Utils.findRequiredViewAsType(source, R.id.image_pic, "field 'imagePic'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
    // No click listener is attached here: the cancel button's handler is set by the holder each
    // time it binds a model.
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", ImageButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    // A separate reference is needed so unbind can detach the listener after imageAvatar is
    // nulled.
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressItemDelegate.ViewHolderOut target = this.target;
    // Once cleared, target is null, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.imagePic = null;
    target.progressWheel = null;
    target.btnCancel = null;
    target.imageAvatar = null;

    // The cancel button's listener is not cleared here because it was not set by this binding.
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
