/*
 * Connects the views of an incoming image chat row to its ImageItemDelegate.ViewHolderIn. The
 * constructor looks up each required view by id in the row layout, casts it and stores it in the
 * holder's fields. The avatar view is also given a click listener that forwards to the holder's
 * onAvatarClicked. unbind undoes all of this and may be called only once per binding.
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

public class ImageItemDelegate$ViewHolderIn_ViewBinding implements Unbinder {
  private ImageItemDelegate.ViewHolderIn target;

  private View avatarView;

  @UiThread
  public ImageItemDelegate$ViewHolderIn_ViewBinding(ImageItemDelegate.ViewHolderIn target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    // Kept separately so that unbind can still detach the listener after the holder's fields have
    // been cleared.
    avatarView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a quick double tap on the
    // avatar reaches onAvatarClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This uses the captured constructor parameter, not the field that unbind sets to null.
        target.onAvatarClicked(p0);
      }
    });
    target.imagePic = Utils.findRequiredViewAsType(source, R.id.image_pic, "field 'imagePic'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageItemDelegate.ViewHolderIn target = this.target;
    // A second call to unbind finds target already null and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.imageAvatar = null;
    target.imagePic = null;
    target.progressWheel = null;
    target.textDate = null;
    target.textTime = null;

    // Removing the listener stops the avatar view from keeping the holder reachable through the
    // anonymous listener.
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
