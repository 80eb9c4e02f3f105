/*
 * Binds StickerListViewHolder to its layout: it finds and casts the icon, badge, name and price
 * views into the holder. It also attaches a debounced click listener to the item body that calls
 * onItemClick. unbind clears the fields and listener once; a second call throws.
 */
package com.selmevex.ui.adapters.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;

public class StickerListViewHolder_ViewBinding implements Unbinder {
  private StickerListViewHolder target;

  private View viewItemBody;

  @UiThread
  public StickerListViewHolder_ViewBinding(final StickerListViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the view is missing or is not of the given class, and the
    // message names the field.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_sticker_icon, "field 'ivIcon'", ImageView.class);
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.iv_new_icon, "field 'ivNew'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_sticker_name, "field 'tvName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_sticker_price, "field 'tvPrice'", TextView.class);
    // item_body is kept only here, for the listener; the holder has no field for it.
    view = Utils.findRequiredView(source, R.id.item_body, "method 'onItemClick'");
    viewItemBody = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the tapped view on, since onItemClick hands it to the adapter's click listener.
        target.onItemClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerListViewHolder target = this.target;
    // Guards against double unbinding; target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.ivNew = null;
    target.tvName = null;
    target.tvPrice = null;

    // Removing the listener keeps the item body from calling onItemClick on a holder whose views
    // are now null.
    viewItemBody.setOnClickListener(null);
    viewItemBody = null;
  }
}
