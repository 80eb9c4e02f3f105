/*
 * Looks up the shop screen's pager and tab layout from the root view and assigns them to the
 * activity; unbind nulls both fields and throws if called a second time. Each lookup throws when
 * its id is missing or has the wrong type.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;

public class StickerShopActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StickerShopActivity target;

  @UiThread
  public StickerShopActivity_ViewBinding(StickerShopActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StickerShopActivity_ViewBinding(StickerShopActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.stickers_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.stickers_tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    StickerShopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;

    super.unbind();
  }
}
