/*
 * Connects SettingsGeneralActivity's annotated fields and onClick method to the views of its
 * layout. The constructor first lets the base binding do its work, then finds each required view
 * by id and assigns the four fields. It attaches a debouncing click listener to six views, each
 * forwarding to target.onClick. The views are kept so unbind can detach their listeners, clear the
 * fields and then hand over to the base unbind.
 */
package com.selmevex.ui.activities.settings;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;
import com.selmevex.ui.custom.SettingsProfileItemLayout;

public class SettingsGeneralActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * This is set to null by unbind and marks that the bindings are cleared.
   */
  private SettingsGeneralActivity target;

  /**
   * Each of these view fields holds a view with a click listener that unbind has to remove.
   */
  private View view2131296707;

  private View view2131297220;

  private View view2131297204;

  private View view2131297206;

  private View view2131297205;

  private View view2131297221;

  @UiThread
  public SettingsGeneralActivity_ViewBinding(SettingsGeneralActivity target) {
    // The window's decor view serves as the root that ids are searched under.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsGeneralActivity_ViewBinding(final SettingsGeneralActivity target, View source) {
    // The base class binds its own views first.
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_settings, "field 'mToolbar'", Toolbar.class);
    target.cbHiRes = Utils.findRequiredViewAsType(source, R.id.cb_settings_hires, "field 'cbHiRes'", CheckBox.class);
    target.cbDistance = Utils.findRequiredViewAsType(source, R.id.cb_settings_show_distance, "field 'cbDistance'", CheckBox.class);
    // The measure item is both a field and a click target, so it is looked up once and then cast
    // to SettingsProfileItemLayout.
    view = Utils.findRequiredView(source, R.id.item_settings_measure, "field 'mItemSettingsMeasure' and method 'onClick'");
    target.mItemSettingsMeasure = Utils.castView(view, R.id.item_settings_measure, "field 'mItemSettingsMeasure'", SettingsProfileItemLayout.class);
    view2131296707 = view;
    // The debouncing listener ignores a click that comes too close after an earlier one, then
    // forwards to the activity's switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining rows have no field of their own. They are looked up only to attach the click
    // forwarding.
    view = Utils.findRequiredView(source, R.id.tj_setting_hires, "method 'onClick'");
    view2131297220 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sett_general_blocked_users, "method 'onClick'");
    view2131297204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sett_general_unblock, "method 'onClick'");
    view2131297206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sett_general_clear_all, "method 'onClick'");
    view2131297205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_setting_show_distance, "method 'onClick'");
    view2131297221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsGeneralActivity target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.cbHiRes = null;
    target.cbDistance = null;
    target.mItemSettingsMeasure = null;

    // Removing the listeners lets go of the anonymous classes that hold the activity.
    view2131296707.setOnClickListener(null);
    view2131296707 = null;
    view2131297220.setOnClickListener(null);
    view2131297220 = null;
    view2131297204.setOnClickListener(null);
    view2131297204 = null;
    view2131297206.setOnClickListener(null);
    view2131297206 = null;
    view2131297205.setOnClickListener(null);
    view2131297205 = null;
    view2131297221.setOnClickListener(null);
    view2131297221 = null;

    // The base bindings are cleared last, the reverse of the order in which they were bound.
    super.unbind();
  }
}
