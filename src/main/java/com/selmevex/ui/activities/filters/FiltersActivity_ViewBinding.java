/*
 * Binds FiltersActivity's ten filter rows and its result counter, after letting
 * BaseActivity_ViewBinding bind its own part from the same root view. Each row is a
 * SettingsProfileItemLayout whose taps pass through a debouncing listener to onFilterItemClicked.
 * Each row is also kept here so unbind can detach its listener. unbind clears this class's fields
 * and listeners first and then hands over to the base unbind.
 */
package com.selmevex.ui.activities.filters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;
import com.selmevex.ui.custom.SettingsProfileItemLayout;

public class FiltersActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * This subclass keeps its own target reference; it guards this class's unbind and is nulled
   * there before super.unbind runs.
   */
  private FiltersActivity target;

  /**
   * Each of these ten View fields keeps one filter row only so unbind can remove its listener.
   */
  private View showmeView;

  private View lookingforView;

  private View ageView;

  private View locationView;

  private View relationshipView;

  private View languageView;

  private View childrenView;

  private View heightView;

  private View bodyView;

  private View ethnicityView;

  /**
   * Searches from the window's decor view, so the activity's layout must be set before this runs;
   * a missing id or a wrong widget type throws during construction.
   */
  @UiThread
  public FiltersActivity_ViewBinding(FiltersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FiltersActivity_ViewBinding(final FiltersActivity target, View source) {
    // Java requires this call to come first, so the base binding resolves its views from the same
    // source before any filter row here.
    super(target, source);

    this.target = target;

    View view;
    // Every filter row follows this pattern: a required lookup that throws IllegalStateException
    // naming the field if the id is absent, a cast to SettingsProfileItemLayout, storage in both
    // the activity and this class, then a listener.
    view = Utils.findRequiredView(source, R.id.item_filters_showme, "field 'mItemFiltersShowme' and method 'onFilterItemClicked'");
    target.mItemFiltersShowme = Utils.castView(view, R.id.item_filters_showme, "field 'mItemFiltersShowme'", SettingsProfileItemLayout.class);
    showmeView = view;
    // All rows share onFilterItemClicked, which receives the tapped row and must distinguish the
    // rows from it; the captured target is why these listeners are removed in unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_lookingfor, "field 'mItemFiltersLookingfor' and method 'onFilterItemClicked'");
    target.mItemFiltersLookingfor = Utils.castView(view, R.id.item_filters_lookingfor, "field 'mItemFiltersLookingfor'", SettingsProfileItemLayout.class);
    lookingforView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_age, "field 'mItemFiltersAge' and method 'onFilterItemClicked'");
    target.mItemFiltersAge = Utils.castView(view, R.id.item_filters_age, "field 'mItemFiltersAge'", SettingsProfileItemLayout.class);
    ageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_location, "field 'mItemFiltersLocation' and method 'onFilterItemClicked'");
    target.mItemFiltersLocation = Utils.castView(view, R.id.item_filters_location, "field 'mItemFiltersLocation'", SettingsProfileItemLayout.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_relationship, "field 'mItemFiltersRelationship' and method 'onFilterItemClicked'");
    target.mItemFiltersRelationship = Utils.castView(view, R.id.item_filters_relationship, "field 'mItemFiltersRelationship'", SettingsProfileItemLayout.class);
    relationshipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_language, "field 'mItemFiltersLanguage' and method 'onFilterItemClicked'");
    target.mItemFiltersLanguage = Utils.castView(view, R.id.item_filters_language, "field 'mItemFiltersLanguage'", SettingsProfileItemLayout.class);
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_children, "field 'mItemFiltersChildren' and method 'onFilterItemClicked'");
    target.mItemFiltersChildren = Utils.castView(view, R.id.item_filters_children, "field 'mItemFiltersChildren'", SettingsProfileItemLayout.class);
    childrenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_height, "field 'mItemFiltersHeight' and method 'onFilterItemClicked'");
    target.mItemFiltersHeight = Utils.castView(view, R.id.item_filters_height, "field 'mItemFiltersHeight'", SettingsProfileItemLayout.class);
    heightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_body, "field 'mItemFiltersBody' and method 'onFilterItemClicked'");
    target.mItemFiltersBody = Utils.castView(view, R.id.item_filters_body, "field 'mItemFiltersBody'", SettingsProfileItemLayout.class);
    bodyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_filters_ethnicity, "field 'mItemFiltersEthnicity' and method 'onFilterItemClicked'");
    target.mItemFiltersEthnicity = Utils.castView(view, R.id.item_filters_ethnicity, "field 'mItemFiltersEthnicity'", SettingsProfileItemLayout.class);
    ethnicityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterItemClicked(v);
      }
    });
    // The counter is display-only, so it gets no listener and no View field here.
    target.mFoundedUsersCounterView = Utils.findRequiredViewAsType(source, R.id.founded_users_counter, "field 'mFoundedUsersCounterView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying and then nulling the target means a second call throws at the guard before clearing
    // anything or reaching the base unbind.
    FiltersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity field this class set is cleared, including the counter; fields bound by the
    // base constructor are not touched here.
    target.mItemFiltersShowme = null;
    target.mItemFiltersLookingfor = null;
    target.mItemFiltersAge = null;
    target.mItemFiltersLocation = null;
    target.mItemFiltersRelationship = null;
    target.mItemFiltersLanguage = null;
    target.mItemFiltersChildren = null;
    target.mItemFiltersHeight = null;
    target.mItemFiltersBody = null;
    target.mItemFiltersEthnicity = null;
    target.mFoundedUsersCounterView = null;

    // Detaching each listener releases the captured activity from the row view, then the stored
    // view reference is dropped.
    showmeView.setOnClickListener(null);
    showmeView = null;
    lookingforView.setOnClickListener(null);
    lookingforView = null;
    ageView.setOnClickListener(null);
    ageView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    relationshipView.setOnClickListener(null);
    relationshipView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    childrenView.setOnClickListener(null);
    childrenView = null;
    heightView.setOnClickListener(null);
    heightView = null;
    bodyView.setOnClickListener(null);
    bodyView = null;
    ethnicityView.setOnClickListener(null);
    ethnicityView = null;

    // Called last, so this class's cleanup is complete before the base unbind runs; the base
    // receives no call at all when the guard above throws.
    super.unbind();
  }
}
