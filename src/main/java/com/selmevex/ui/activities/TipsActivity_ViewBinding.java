/*
 * Binds TipsActivity's toolbar and its About and Invite buttons on top of the base activity's
 * bindings, and sends debounced clicks on each button to the matching activity method. unbind
 * undoes the same bindings, detaching the click listeners before handing over to the base class.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;

public class TipsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TipsActivity target;

  private View btnAboutView;
  private View btnInviteView;

  @UiThread
  public TipsActivity_ViewBinding(TipsActivity target) {
    // Uses the window's decor view as the root, so the lookups search the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipsActivity_ViewBinding(TipsActivity target, View source) {
    super(target, source);

    // Holding the target lets unbind tell a live binding from one that is already cleared.
    this.target = target;

    View view;
    // Fails at bind time if the toolbar id is missing or its view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView throws if the About button is absent, naming the bound method in the
    // message, so a layout mismatch fails here at bind time.
    view = Utils.findRequiredView(source, R.id.activityTips_aboutButton, "method 'onAboutButtonClicked'");
    btnAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutButtonClicked();
      }
    });
    // Same required lookup as the About button, so a missing Invite button also throws at bind
    // time.
    view = Utils.findRequiredView(source, R.id.activityTips_inviteFriendsButton, "method 'onInviteButtonClicked'");
    btnInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TipsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views, so a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.toolbar = null;

    btnAboutView.setOnClickListener(null);
    btnAboutView = null;
    btnInviteView.setOnClickListener(null);
    btnInviteView = null;

    // The base bindings are released last, in reverse order of the constructor, which bound them
    // first.
    super.unbind();
  }
}
