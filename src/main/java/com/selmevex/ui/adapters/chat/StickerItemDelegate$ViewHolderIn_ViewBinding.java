/*
 * Binds the views of an incoming sticker row to the fields of StickerItemDelegate.ViewHolderIn and
 * wires the avatar click to its onAvatarClicked. The constructor does every lookup at once, and
 * unbind undoes them.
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

public class StickerItemDelegate$ViewHolderIn_ViewBinding implements Unbinder {
  private StickerItemDelegate.ViewHolderIn target;

  /**
   * Kept only so unbind can detach the avatar click listener after the holder's own field has been
   * cleared.
   */
  private View imageAvatarView;

  @UiThread
  public StickerItemDelegate$ViewHolderIn_ViewBinding(StickerItemDelegate.ViewHolderIn target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the layout lacks this id, so a layout
    // without an avatar fails when the row is created, not on the first click.
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    imageAvatarView = view;
    // The debouncing listener drops a second click that arrives before its posted re-enable runs
    // on the main thread, so a fast double tap calls onAvatarClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAvatarClicked(clicked);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    target.imageSticker = Utils.findRequiredViewAsType(source, R.id.image_sticker, "field 'imageSticker'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerItemDelegate.ViewHolderIn target = this.target;
    // A second unbind fails loudly here instead of reaching imageAvatarView, which is already null
    // by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageAvatar = null;
    target.container = null;
    target.textDate = null;
    target.textTime = null;
    target.imageSticker = null;
    target.progressWheel = null;

    imageAvatarView.setOnClickListener(null);
    imageAvatarView = null;
  }
}
