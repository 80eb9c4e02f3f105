/*
 * Fills the typing-indicator holder's three view fields with views found by id in the inflated
 * row, and nulls them again when unbind is called; each binding can be released only once.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TypingItemDelegate$ViewHolderIn_ViewBinding implements Unbinder {

  /**
   * Holder being filled. unbind sets it to null, so a second unbind call fails fast on the check
   * below.
   */
  private TypingItemDelegate.ViewHolderIn target;

  @UiThread
  public TypingItemDelegate$ViewHolderIn_ViewBinding(TypingItemDelegate.ViewHolderIn target,
      View source) {
    this.target = target;

    // Each lookup is required. A missing id or a view of another type throws at once, and the
    // quoted field name appears in the message.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", 
        ViewGroup.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'"
        , ImageView.class);
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingIndicator'"
        , AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TypingItemDelegate.ViewHolderIn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target reference before clearing the fields is what makes any repeat call hit
    // the null check above.
    this.target = null;

    target.container = null;
    target.imageAvatar = null;
    target.loadingIndicator = null;
  }
}
