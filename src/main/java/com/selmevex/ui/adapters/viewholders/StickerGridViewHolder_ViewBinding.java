/*
 * Binds StickerGridViewHolder to its layout: it finds the sticker image view, stores it in the
 * holder and sends its clicks to onStickerClick. unbind reverses this once and must not be called
 * twice.
 */
package com.selmevex.ui.adapters.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;

public class StickerGridViewHolder_ViewBinding implements Unbinder {
  private StickerGridViewHolder target;

  private View viewIvSticker;

  @UiThread
  public StickerGridViewHolder_ViewBinding(final StickerGridViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if iv_sticker is absent; the message names both the field and the
    // click method that depend on it.
    view = Utils.findRequiredView(source, R.id.iv_sticker, "field 'mIvSticker' and method 'onStickerClick'");
    target.mIvSticker = Utils.castView(view, R.id.iv_sticker, "field 'mIvSticker'", ImageView.class);
    viewIvSticker = view;
    // The debouncing listener drops rapid repeat taps before forwarding to the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStickerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerGridViewHolder target = this.target;
    // A second unbind throws, because the target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSticker = null;

    // Removing the listener stops a detached view from calling back into a cleared holder.
    viewIvSticker.setOnClickListener(null);
    viewIvSticker = null;
  }
}
