/*
 * Butter Knife binding for SettingsProfileItemLayout. The constructor finds the title, text,
 * divider and accessory icon by id in the source view and assigns them to the target's fields,
 * throwing if any is missing; unbind clears those fields and may run only once.
 */
package com.selmevex.ui.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmevex.R;

public class SettingsProfileItemLayout_ViewBinding implements Unbinder {
    private SettingsProfileItemLayout target;

    @UiThread
    public SettingsProfileItemLayout_ViewBinding(SettingsProfileItemLayout target) {
        // The row binds against itself, so the view is both the target and the root to search.
        this(target, target);
    }

    @UiThread
    public SettingsProfileItemLayout_ViewBinding(SettingsProfileItemLayout target, View source) {
        this.target = target;

        target.mTvSettingsItemTitle = Utils.findRequiredViewAsType(source, R.id.tv_settings_item_title, "field 'mTvSettingsItemTitle'", TextView.class);
        target.mTvSettingsItemText = Utils.findRequiredViewAsType(source, R.id.tv_settings_item_text, "field 'mTvSettingsItemText'", TextView.class);
        // The divider is bound as a plain View, so no type cast is checked for it.
        target.mBorderBottom = Utils.findRequiredView(source, R.id.border_bottom, "field 'mBorderBottom'");
        target.ivSettingsItemAccessory = Utils.findRequiredViewAsType(source, R.id.iv_settings_item_accessory, "field 'ivSettingsItemAccessory'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsProfileItemLayout target = this.target;
        // Nulling target first makes a second unbind throw instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvSettingsItemTitle = null;
        target.mTvSettingsItemText = null;
        target.mBorderBottom = null;
        target.ivSettingsItemAccessory = null;
    }
}
