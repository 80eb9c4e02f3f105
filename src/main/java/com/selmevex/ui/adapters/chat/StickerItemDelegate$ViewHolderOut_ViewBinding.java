/*
 * Binds the views of an outgoing sticker row, including the state text, to
 * StickerItemDelegate.ViewHolderOut and routes avatar clicks to its onAvatarClicked.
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

public class StickerItemDelegate$ViewHolderOut_ViewBinding implements Unbinder {
  private StickerItemDelegate.ViewHolderOut target;

  /**
   * Retains the avatar view after target.imageAvatar is nulled, so unbind can still remove the
   * listener.
   */
  private View imageAvatarView;

  @UiThread
  public StickerItemDelegate$ViewHolderOut_ViewBinding(StickerItemDelegate.ViewHolderOut target,
      View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view fails here, and the message names the field and method,
    // which points at the layout that lacks it.
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    imageAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAvatarClicked(clicked);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    // The incoming binding looks up no state view, so only this layout must provide text_state.
    target.textState = Utils.findRequiredViewAsType(source, R.id.text_state, "field 'textState'", TextView.class);
    target.imageSticker = Utils.findRequiredViewAsType(source, R.id.image_sticker, "field 'imageSticker'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerItemDelegate.ViewHolderOut target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target first makes the check above fail on any later call, so the body of
    // unbind runs once.
    this.target = null;

    target.imageAvatar = null;
    target.container = null;
    target.textDate = null;
    target.textTime = null;
    target.textState = null;
    target.imageSticker = null;
    target.progressWheel = null;

    // Detaching the listener stops a lingering view from calling into a holder whose fields are
    // now null.
    imageAvatarView.setOnClickListener(null);
    imageAvatarView = null;
  }
}
