/*
 * Binds an outgoing text row to TextItemDelegate.ViewHolderOut. Unlike the incoming binding, it
 * adds the state text and has no translate button, which leaves the avatar as the only clickable
 * view.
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

import com.selmevex.R;

public class TextItemDelegate$ViewHolderOut_ViewBinding implements Unbinder {
  private TextItemDelegate.ViewHolderOut target;

  /**
   * The only view whose listener needs removing later, so it is the only view reference this
   * binding keeps besides the target.
   */
  private View imageAvatarView;

  @UiThread
  public TextItemDelegate$ViewHolderOut_ViewBinding(TextItemDelegate.ViewHolderOut target,
      View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    // Looked up as required, so an outgoing layout without text_state throws here, with the field
    // named in the message.
    target.textState = Utils.findRequiredViewAsType(source, R.id.text_state, "field 'textState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    imageAvatarView = view;
    // Quick repeated taps reach onAvatarClicked once because the listener debounces.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAvatarClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextItemDelegate.ViewHolderOut target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means a second unbind hits the null check and throws instead of
    // nulling fields twice.
    this.target = null;

    target.container = null;
    target.textMessage = null;
    target.textDate = null;
    target.textTime = null;
    target.textState = null;
    target.imageAvatar = null;

    imageAvatarView.setOnClickListener(null);
    imageAvatarView = null;
  }
}
