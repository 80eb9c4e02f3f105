/*
 * Connects StickerDetailActivity's annotated fields to views in its layout and wires the buy
 * button to the activity's no-arg onClick; unbind reverses every step. Each lookup uses
 * ButterKnife's required-view helpers, which throw when an id is missing or has the wrong type,
 * naming the field in the message. The one-argument constructor uses the window's decor view as
 * the root to search.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;

public class StickerDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StickerDetailActivity target;

  /**
   * Kept so unbind can detach the click listener from the buy button.
   */
  private View view2131296414;

  @UiThread
  public StickerDetailActivity_ViewBinding(StickerDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StickerDetailActivity_ViewBinding(final StickerDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIvStickerIcon = Utils.findRequiredViewAsType(source, R.id.iv_sticker_icon, "field 'mIvStickerIcon'", ImageView.class);
    target.mTvStickerTitle = Utils.findRequiredViewAsType(source, R.id.tv_sticker_title, "field 'mTvStickerTitle'", TextView.class);
    target.mTvStickerDescription = Utils.findRequiredViewAsType(source, R.id.tv_sticker_description, "field 'mTvStickerDescription'", TextView.class);
    // This one view serves both the field and the click binding, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.button_buy_sticker_pack, "field 'mButtonBuyStickerPack' and method 'onClick'");
    target.mButtonBuyStickerPack = Utils.castView(view, R.id.button_buy_sticker_pack, "field 'mButtonBuyStickerPack'", Button.class);
    view2131296414 = view;
    // ButterKnife's debouncing listener drops repeat taps that arrive before the first one has
    // been handled, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_sticker_grid, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.view_circle_progress, "field 'mProgress'", FrameLayout.class);
    target.tvUnlockedLabel = Utils.findRequiredViewAsType(source, R.id.tv_unlocked_label, "field 'tvUnlockedLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    StickerDetailActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIvStickerIcon = null;
    target.mTvStickerTitle = null;
    target.mTvStickerDescription = null;
    target.mButtonBuyStickerPack = null;
    target.mRecyclerView = null;
    target.mProgress = null;
    target.tvUnlockedLabel = null;

    // Removing the listener drops the button's reference to the activity through the anonymous
    // listener.
    view2131296414.setOnClickListener(null);
    view2131296414 = null;

    super.unbind();
  }
}
