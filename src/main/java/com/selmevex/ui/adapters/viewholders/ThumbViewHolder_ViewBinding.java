/*
 * Binds ThumbViewHolder's fields to views found in its layout. There are no click bindings here
 * because ThumbViewHolder sets its own item and delete listeners. unbind nulls the fields once and
 * throws if called again.
 */
package com.selmevex.ui.adapters.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmevex.R;

public class ThumbViewHolder_ViewBinding implements Unbinder {
  private ThumbViewHolder target;

  @UiThread
  public ThumbViewHolder_ViewBinding(ThumbViewHolder target, View source) {
    this.target = target;

    // These two are kept as plain View, so no cast is made.
    target.viewSelected = Utils.findRequiredView(source, R.id.view_selected, "field 'viewSelected'");
    target.viewUnlocked = Utils.findRequiredView(source, R.id.unlock_img, "field 'viewUnlocked'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.thumb_img, "field 'imageView'", ImageView.class);
    target.deleteImg = Utils.findRequiredViewAsType(source, R.id.delete_img, "field 'deleteImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThumbViewHolder target = this.target;
    // The target is nulled on the first unbind, so a repeated call is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSelected = null;
    target.viewUnlocked = null;
    target.imageView = null;
    target.deleteImg = null;
  }
}
