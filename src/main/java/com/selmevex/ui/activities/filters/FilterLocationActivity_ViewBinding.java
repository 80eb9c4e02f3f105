/*
 * Binds the views of the location filter screen to fields of FilterLocationActivity and routes
 * their taps to its onClick, using ButterKnife's lookup helpers. The constructor resolves a
 * toolbar, two text views, a container and nine pairs of a RadioButton and a LinearLayout row.
 * Each of those eighteen clickable views gets a debouncing listener and is also kept in a private
 * field of this class. unbind reverses this: it nulls every activity field it set, then removes
 * each listener and drops each stored view. Construction must happen after the activity's layout
 * is in place, and unbind may run only once.
 */
package com.selmevex.ui.activities.filters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;

public class FilterLocationActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is non-null from construction until unbind, which nulls it first
   * so that a second unbind call is detected and rejected.
   */
  private FilterLocationActivity target;

  /**
   * Each of these eighteen View fields keeps one clickable view so unbind can remove its listener
   * later; the activity holds the same object cast to its widget type, but unbind clears that
   * reference first.
   */
  private View rbAnywhereView;

  private View tjAnywhereView;

  private View rbNearMyView;

  private View tjNearMyView;

  private View rbNearSpecificView;

  private View tjNearSpecificView;

  private View rbSortby5View;

  private View tjSortby5View;

  private View rbSortby10View;

  private View tjSortby10View;

  private View rbSortby25View;

  private View tjSortby25View;

  private View rbSortby50View;

  private View tjSortby50View;

  private View rbSortby100View;

  private View tjSortby100View;

  private View rbSortby250View;

  private View tjSortby250View;

  /**
   * Uses the window's decor view as the search root, so the activity must already have its content
   * view set; any required id missing from that tree makes construction throw.
   */
  @UiThread
  public FilterLocationActivity_ViewBinding(FilterLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each clickable view is looked up once, stored both in the activity and here, then given its
   * listener. If a lookup or cast throws partway, the fields assigned before it stay assigned.
   */
  @UiThread
  public FilterLocationActivity_ViewBinding(final FilterLocationActivity target, View source) {
    this.target = target;

    // Reused for every clickable lookup; its value is copied into the matching field before the
    // next lookup overwrites it.
    View view;
    // Display-only views such as this toolbar are found and cast in one step and get no listener,
    // so unbind has nothing to detach for them.
    target.mToolbarSortby = Utils.findRequiredViewAsType(source, R.id.toolbar_sortby, "field 'mToolbarSortby'", Toolbar.class);
    // findRequiredView throws IllegalStateException when the id is absent from source; the
    // description string only feeds that error message, naming the field and handler the missing
    // view was meant for.
    view = Utils.findRequiredView(source, R.id.rb_sortby_anywhere, "field 'mRbSortbyAnywhere' and method 'onClick'");
    // castView throws if the found view is not a RadioButton, so a change of widget type in the
    // layout fails here rather than at first use.
    target.mRbSortbyAnywhere = Utils.castView(view, R.id.rb_sortby_anywhere, "field 'mRbSortbyAnywhere'", RadioButton.class);
    rbAnywhereView = view;
    // The anonymous listener captures the final target parameter, which is why unbind must detach
    // it. The debouncing base class shares one enabled flag across all such listeners and
    // re-enables it through a post to the view, so a tap on any bound view before that post runs
    // is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every option routes to the same onClick, which receives the tapped view and so must tell
        // the options apart from it.
        target.onClick(v);
      }
    });
    // The row layout around the radio button gets the same handler, so tapping either the row or
    // the button itself reaches onClick; both views are kept so both listeners can be removed.
    view = Utils.findRequiredView(source, R.id.tj_sortby_anywhere, "field 'mTjSortbyAnywhere' and method 'onClick'");
    target.mTjSortbyAnywhere = Utils.castView(view, R.id.tj_sortby_anywhere, "field 'mTjSortbyAnywhere'", LinearLayout.class);
    tjAnywhereView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sortby_near_my, "field 'mRbSortbyNearMy' and method 'onClick'");
    target.mRbSortbyNearMy = Utils.castView(view, R.id.rb_sortby_near_my, "field 'mRbSortbyNearMy'", RadioButton.class);
    rbNearMyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_near_my, "field 'mTjSortbyNearMy' and method 'onClick'");
    target.mTjSortbyNearMy = Utils.castView(view, R.id.tj_sortby_near_my, "field 'mTjSortbyNearMy'", LinearLayout.class);
    tjNearMyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Description text for the specific-location option; it is bound without a listener, like the
    // toolbar.
    target.mTvSortbyNearSpecificDescription = Utils.findRequiredViewAsType(source, R.id.tv_sortby_near_specific_description, "field 'mTvSortbyNearSpecificDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rb_sortby_near_specific, "field 'mRbSortbyNearSpecific' and method 'onClick'");
    target.mRbSortbyNearSpecific = Utils.castView(view, R.id.rb_sortby_near_specific, "field 'mRbSortbyNearSpecific'", RadioButton.class);
    rbNearSpecificView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_near_specific, "field 'mTjSortbyNearSpecific' and method 'onClick'");
    target.mTjSortbyNearSpecific = Utils.castView(view, R.id.tj_sortby_near_specific, "field 'mTjSortbyNearSpecific'", LinearLayout.class);
    tjNearSpecificView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The six distance options that follow repeat the same pairing as the location options: one
    // RadioButton and one row each, all sharing onClick.
    view = Utils.findRequiredView(source, R.id.rb_sortby_5, "field 'mRbSortby5' and method 'onClick'");
    target.mRbSortby5 = Utils.castView(view, R.id.rb_sortby_5, "field 'mRbSortby5'", RadioButton.class);
    rbSortby5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_5, "field 'mTjSortby5' and method 'onClick'");
    target.mTjSortby5 = Utils.castView(view, R.id.tj_sortby_5, "field 'mTjSortby5'", LinearLayout.class);
    tjSortby5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sortby_10, "field 'mRbSortby10' and method 'onClick'");
    target.mRbSortby10 = Utils.castView(view, R.id.rb_sortby_10, "field 'mRbSortby10'", RadioButton.class);
    rbSortby10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_10, "field 'mTjSortby10' and method 'onClick'");
    target.mTjSortby10 = Utils.castView(view, R.id.tj_sortby_10, "field 'mTjSortby10'", LinearLayout.class);
    tjSortby10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sortby_25, "field 'mRbSortby25' and method 'onClick'");
    target.mRbSortby25 = Utils.castView(view, R.id.rb_sortby_25, "field 'mRbSortby25'", RadioButton.class);
    rbSortby25View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_25, "field 'mTjSortby25' and method 'onClick'");
    target.mTjSortby25 = Utils.castView(view, R.id.tj_sortby_25, "field 'mTjSortby25'", LinearLayout.class);
    tjSortby25View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sortby_50, "field 'mRbSortby50' and method 'onClick'");
    target.mRbSortby50 = Utils.castView(view, R.id.rb_sortby_50, "field 'mRbSortby50'", RadioButton.class);
    rbSortby50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_50, "field 'mTjSortby50' and method 'onClick'");
    target.mTjSortby50 = Utils.castView(view, R.id.tj_sortby_50, "field 'mTjSortby50'", LinearLayout.class);
    tjSortby50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sortby_100, "field 'mRbSortby100' and method 'onClick'");
    target.mRbSortby100 = Utils.castView(view, R.id.rb_sortby_100, "field 'mRbSortby100'", RadioButton.class);
    rbSortby100View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_100, "field 'mTjSortby100' and method 'onClick'");
    target.mTjSortby100 = Utils.castView(view, R.id.tj_sortby_100, "field 'mTjSortby100'", LinearLayout.class);
    tjSortby100View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sortby_250, "field 'mRbSortby250' and method 'onClick'");
    target.mRbSortby250 = Utils.castView(view, R.id.rb_sortby_250, "field 'mRbSortby250'", RadioButton.class);
    rbSortby250View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_sortby_250, "field 'mTjSortby250' and method 'onClick'");
    target.mTjSortby250 = Utils.castView(view, R.id.tj_sortby_250, "field 'mTjSortby250'", LinearLayout.class);
    tjSortby250View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The container and the counter are plain references with no click handling, bound after all
    // option views.
    target.mLocatedWithinContainer = Utils.findRequiredViewAsType(source, R.id.located_within_container, "field 'mLocatedWithinContainer'", LinearLayout.class);
    target.mFoundedUsersCounterView = Utils.findRequiredViewAsType(source, R.id.founded_users_counter, "field 'mFoundedUsersCounterView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before clearing the field, so the rest of the method can still
    // null the activity's fields once the guard is set.
    FilterLocationActivity target = this.target;
    // A second unbind finds null here and throws before touching any field or view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every reference the constructor placed on the activity, including the display-only
    // views that have no listener.
    target.mToolbarSortby = null;
    target.mRbSortbyAnywhere = null;
    target.mTjSortbyAnywhere = null;
    target.mRbSortbyNearMy = null;
    target.mTjSortbyNearMy = null;
    target.mTvSortbyNearSpecificDescription = null;
    target.mRbSortbyNearSpecific = null;
    target.mTjSortbyNearSpecific = null;
    target.mRbSortby5 = null;
    target.mTjSortby5 = null;
    target.mRbSortby10 = null;
    target.mTjSortby10 = null;
    target.mRbSortby25 = null;
    target.mTjSortby25 = null;
    target.mRbSortby50 = null;
    target.mTjSortby50 = null;
    target.mRbSortby100 = null;
    target.mTjSortby100 = null;
    target.mRbSortby250 = null;
    target.mTjSortby250 = null;
    target.mLocatedWithinContainer = null;
    target.mFoundedUsersCounterView = null;

    // Removing each listener breaks the link from the view to the captured activity; the View
    // field is then nulled, so this binding no longer holds the view either.
    rbAnywhereView.setOnClickListener(null);
    rbAnywhereView = null;
    tjAnywhereView.setOnClickListener(null);
    tjAnywhereView = null;
    rbNearMyView.setOnClickListener(null);
    rbNearMyView = null;
    tjNearMyView.setOnClickListener(null);
    tjNearMyView = null;
    rbNearSpecificView.setOnClickListener(null);
    rbNearSpecificView = null;
    tjNearSpecificView.setOnClickListener(null);
    tjNearSpecificView = null;
    rbSortby5View.setOnClickListener(null);
    rbSortby5View = null;
    tjSortby5View.setOnClickListener(null);
    tjSortby5View = null;
    rbSortby10View.setOnClickListener(null);
    rbSortby10View = null;
    tjSortby10View.setOnClickListener(null);
    tjSortby10View = null;
    rbSortby25View.setOnClickListener(null);
    rbSortby25View = null;
    tjSortby25View.setOnClickListener(null);
    tjSortby25View = null;
    rbSortby50View.setOnClickListener(null);
    rbSortby50View = null;
    tjSortby50View.setOnClickListener(null);
    tjSortby50View = null;
    rbSortby100View.setOnClickListener(null);
    rbSortby100View = null;
    tjSortby100View.setOnClickListener(null);
    tjSortby100View = null;
    rbSortby250View.setOnClickListener(null);
    rbSortby250View = null;
    tjSortby250View.setOnClickListener(null);
    tjSortby250View = null;
  }
}
