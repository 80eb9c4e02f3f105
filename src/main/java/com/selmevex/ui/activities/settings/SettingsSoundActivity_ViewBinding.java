/*
 * Wires SettingsSoundActivity's annotated fields and click handler to views under a root view, and
 * clears them again. The constructor looks up every bound id, assigns the check boxes and rows to
 * the activity's fields, and gives each of the six rows a debouncing click listener that forwards
 * to the activity's onClick. The row views are also kept in this object's own fields so that
 * unbind can remove their listeners. Binding is expected to happen once and unbind to follow once;
 * a second unbind throws.
 */
package com.selmevex.ui.activities.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;

public class SettingsSoundActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, which uses that null to detect a repeated call.
   */
  private SettingsSoundActivity target;

  /**
   * Row views are kept here only so that unbind can detach their click listeners.
   */
  private View view2131297226;

  private View view2131297225;

  private View view2131297227;

  private View view2131297223;

  private View view2131297224;

  private View view2131297222;

  @UiThread
  public SettingsSoundActivity_ViewBinding(SettingsSoundActivity target) {
    // Binding from the activity alone uses its window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsSoundActivity_ViewBinding(final SettingsSoundActivity target, View source) {
    // The superclass binds BaseActivity's own fields first, using the same root.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under source or the view is not a
    // CheckBox; the description string only feeds that error message.
    target.mCbSettingsSoundMute = Utils.findRequiredViewAsType(source, R.id.cb_settings_sound_mute, "field 'mCbSettingsSoundMute'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tj_settings_sound_mute, "field 'mTjSettingsSoundMute' and method 'onClick'");
    target.mTjSettingsSoundMute = Utils.castView(view, R.id.tj_settings_sound_mute, "field 'mTjSettingsSoundMute'", LinearLayout.class);
    view2131297226 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one from any
    // debouncing listener is still pending in the same frame, and otherwise calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Check boxes get no listener here; their checked-change listener is attached by the activity
    // itself.
    target.mCbSettingsSoundMessage = Utils.findRequiredViewAsType(source, R.id.cb_settings_sound_message, "field 'mCbSettingsSoundMessage'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tj_settings_sound_message, "field 'mTjSettingsSoundMessage' and method 'onClick'");
    target.mTjSettingsSoundMessage = Utils.castView(view, R.id.tj_settings_sound_message, "field 'mTjSettingsSoundMessage'", LinearLayout.class);
    view2131297225 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCbSettingsSoundText = Utils.findRequiredViewAsType(source, R.id.cb_settings_sound_text, "field 'mCbSettingsSoundText'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tj_settings_sound_text, "field 'mTjSettingsSoundText' and method 'onClick'");
    target.mTjSettingsSoundText = Utils.castView(view, R.id.tj_settings_sound_text, "field 'mTjSettingsSoundText'", LinearLayout.class);
    view2131297227 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCbSettingsSoundLocation = Utils.findRequiredViewAsType(source, R.id.cb_settings_sound_location, "field 'mCbSettingsSoundLocation'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tj_settings_sound_location, "field 'mTjSettingsSoundLocation' and method 'onClick'");
    target.mTjSettingsSoundLocation = Utils.castView(view, R.id.tj_settings_sound_location, "field 'mTjSettingsSoundLocation'", LinearLayout.class);
    view2131297223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCbSettingsSoundLocationReceive = Utils.findRequiredViewAsType(source, R.id.cb_settings_sound_location_receive, "field 'mCbSettingsSoundLocationReceive'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tj_settings_sound_location_receive, "field 'mTjSettingsSoundLocationReceive' and method 'onClick'");
    target.mTjSettingsSoundLocationReceive = Utils.castView(view, R.id.tj_settings_sound_location_receive, "field 'mTjSettingsSoundLocationReceive'", LinearLayout.class);
    view2131297224 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The choose-sound row has no check box counterpart, so only the row is looked up.
    view = Utils.findRequiredView(source, R.id.tj_settings_choose_sound, "field 'mTjSettingsChooseSound' and method 'onClick'");
    target.mTjSettingsChooseSound = Utils.castView(view, R.id.tj_settings_choose_sound, "field 'mTjSettingsChooseSound'", LinearLayout.class);
    view2131297222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsSoundActivity target = this.target;
    // A second unbind finds target null and throws instead of touching fields that have already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the views be released; any later use of them in the
    // activity would throw NullPointerException.
    target.mCbSettingsSoundMute = null;
    target.mTjSettingsSoundMute = null;
    target.mCbSettingsSoundMessage = null;
    target.mTjSettingsSoundMessage = null;
    target.mCbSettingsSoundText = null;
    target.mTjSettingsSoundText = null;
    target.mCbSettingsSoundLocation = null;
    target.mTjSettingsSoundLocation = null;
    target.mCbSettingsSoundLocationReceive = null;
    target.mTjSettingsSoundLocationReceive = null;
    target.mTjSettingsChooseSound = null;

    // Each row's listener captures the activity, so removing it stops the row from holding the
    // activity.
    view2131297226.setOnClickListener(null);
    view2131297226 = null;
    view2131297225.setOnClickListener(null);
    view2131297225 = null;
    view2131297227.setOnClickListener(null);
    view2131297227 = null;
    view2131297223.setOnClickListener(null);
    view2131297223 = null;
    view2131297224.setOnClickListener(null);
    view2131297224 = null;
    view2131297222.setOnClickListener(null);
    view2131297222 = null;

    // The superclass is unbound last, after this class's own fields.
    super.unbind();
  }
}
