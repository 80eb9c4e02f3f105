/*
 * Connects SearchLocationActivity's two text view fields and its onClick method to views in the
 * activity window. The country, city and search views are each looked up as required; the two text
 * views are cast and stored in the activity. Each view gets a click listener that forwards to
 * target.onClick. unbind undoes this once by nulling the fields and listeners; a second call
 * throws.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;

public class SearchLocationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SearchLocationActivity target;

  private View view2131297096;
  private View view2131297095;
  private View view2131296416;

  @UiThread
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLocationActivity_ViewBinding(final SearchLocationActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.textView_country, "field 'mTextViewCountry' and method 'onClick'");
    target.mTextViewCountry = Utils.castView(view, R.id.textView_country, "field 'mTextViewCountry'", TextView.class);
    view2131297096 = view;
    // The debouncing listener drops rapid repeat clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_city, "field 'mTextViewCity' and method 'onClick'");
    target.mTextViewCity = Utils.castView(view, R.id.textView_city, "field 'mTextViewCity'", TextView.class);
    view2131297095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The search button gets only a listener, with no field in the activity.
    view = Utils.findRequiredView(source, R.id.button_search, "method 'onClick'");
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchLocationActivity target = this.target;
    // target is cleared first, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewCountry = null;
    target.mTextViewCity = null;

    view2131297096.setOnClickListener(null);
    view2131297096 = null;
    view2131297095.setOnClickListener(null);
    view2131297095 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;

    super.unbind();
  }
}
