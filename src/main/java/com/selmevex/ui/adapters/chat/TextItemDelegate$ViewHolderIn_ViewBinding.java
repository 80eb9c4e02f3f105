/*
 * Binds an incoming text row to TextItemDelegate.ViewHolderIn. Four plain views are looked up,
 * plus two clickable ones, the avatar and the translate button, each routed through a debouncing
 * click listener to the holder's handler.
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

public class TextItemDelegate$ViewHolderIn_ViewBinding implements Unbinder {
  private TextItemDelegate.ViewHolderIn target;

  private View imageAvatarView;

  /**
   * Held so unbind can clear the translate button's listener; without it the button would keep
   * calling onTranslateButtonClicked on an unbound holder.
   */
  private View translateButtonView;

  @UiThread
  public TextItemDelegate$ViewHolderIn_ViewBinding(TextItemDelegate.ViewHolderIn target,
      View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_avatar, "field 'imageAvatar' and method 'onAvatarClicked'");
    target.imageAvatar = Utils.castView(view, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    imageAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAvatarClicked(clicked);
      }
    });
    // The translate button is cast to ImageView, so btn_translate in the layout may be an
    // ImageView or a subclass, but nothing else.
    view = Utils.findRequiredView(source, R.id.btn_translate, "field 'btnTranslate' and method 'onTranslateButtonClicked'");
    target.btnTranslate = Utils.castView(view, R.id.btn_translate, "field 'btnTranslate'", ImageView.class);
    translateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTranslateButtonClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextItemDelegate.ViewHolderIn target = this.target;
    // Guards against a repeated unbind, which would otherwise hit null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.textMessage = null;
    target.textDate = null;
    target.textTime = null;
    target.imageAvatar = null;
    target.btnTranslate = null;

    // Both stored click views are detached before being dropped, so neither can call into the
    // cleared holder afterwards.
    imageAvatarView.setOnClickListener(null);
    imageAvatarView = null;
    translateButtonView.setOnClickListener(null);
    translateButtonView = null;
  }
}
