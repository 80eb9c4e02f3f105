/*
 * Connects a TJNavigationView to its child views by assigning its five annotated fields by id. It
 * also gives eleven menu views click listeners that call the view's onMenuItemClicked with the
 * clicked view. The views that get listeners are kept in fields so unbind can later remove each
 * listener and null each reference. After unbind the binding cannot be used again.
 */
package com.selmevex.ui.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;

public class TJNavigationView_ViewBinding implements Unbinder {
    /**
     * The bound view, which is null once unbind has run; that is how a second unbind is detected.
     */
    private TJNavigationView target;

    /**
     * Each field keeps one view that received a click listener, so unbind can detach it without
     * looking the view up again.
     */
    private View view2131297199;
    private View view2131296801;
    private View view2131297209;
    private View view2131297202;
    private View view2131297198;
    private View view2131297211;
    private View view2131297214;
    private View view2131297217;
    private View view2131297207;
    private View view2131297196;
    private View view2131297200;

    @UiThread
    public TJNavigationView_ViewBinding(TJNavigationView target) {
        // With no separate source, the navigation view itself is searched, which works because
        // initComponent inflated its layout into it.
        this(target, target);
    }

    @UiThread
    public TJNavigationView_ViewBinding(final TJNavigationView target, View source) {
        // Storing target first is what lets unbind work later. The local view variable is reused
        // for every lookup below.
        this.target = target;

        View view;
        // Each required lookup searches source for the id and casts the result to the field's
        // type. The string names the field for the error reported when the view is missing or of
        // another type.
        target.ivUserImage = Utils.findRequiredViewAsType(source, R.id.tj_user_image, "field 'ivUserImage'", ImageView.class);
        target.tvUserNickname = Utils.findRequiredViewAsType(source, R.id.tj_user_nickname, "field 'tvUserNickname'", TextView.class);
        target.tvUserDescription = Utils.findRequiredViewAsType(source, R.id.tj_user_description, "field 'tvUserDescription'", TextView.class);
        target.tvUserCash = Utils.findRequiredViewAsType(source, R.id.tj_user_cash, "field 'tvUserCash'", TextView.class);
        // One lookup serves both the llProVersion field and its click listener, and castView then
        // checks that the found view is a LinearLayout.
        view = Utils.findRequiredView(source, R.id.tj_sett_get_pro, "field 'llProVersion' and method 'onMenuItemClicked'");
        target.llProVersion = Utils.castView(view, R.id.tj_sett_get_pro, "field 'llProVersion'", LinearLayout.class);
        view2131297207 = view;
        // The debouncing listener filters rapid repeat taps before calling doClick. doClick passes
        // the tapped view so onMenuItemClicked can read its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        // The remaining ten menu entries are bound the same way, each with only a click listener
        // and no field on the target.
        view = Utils.findRequiredView(source, R.id.tj_sett_btn_getmore, "method 'onMenuItemClicked'");
        view2131297199 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_profile, "method 'onMenuItemClicked'");
        view2131296801 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_matches, "method 'onMenuItemClicked'");
        view2131297209 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_favorites, "method 'onMenuItemClicked'");
        view2131297202 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_admirers, "method 'onMenuItemClicked'");
        view2131297198 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_recent, "method 'onMenuItemClicked'");
        view2131297211 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_stickers, "method 'onMenuItemClicked'");
        view2131297214 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_tokens, "method 'onMenuItemClicked'");
        view2131297217 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett, "method 'onMenuItemClicked'");
        view2131297196 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tj_sett_contact, "method 'onMenuItemClicked'");
        view2131297200 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuItemClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TJNavigationView target = this.target;
        // Unbinding twice throws, since the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the target's fields and this object's references lets the views be released
        // while the navigation view itself lives on.
        target.ivUserImage = null;
        target.tvUserNickname = null;
        target.tvUserDescription = null;
        target.tvUserCash = null;
        target.llProVersion = null;

        // Removing each listener stops taps on the old views from reaching the target after
        // unbinding.
        view2131297199.setOnClickListener(null);
        view2131297199 = null;
        view2131296801.setOnClickListener(null);
        view2131296801 = null;
        view2131297209.setOnClickListener(null);
        view2131297209 = null;
        view2131297202.setOnClickListener(null);
        view2131297202 = null;
        view2131297198.setOnClickListener(null);
        view2131297198 = null;
        view2131297211.setOnClickListener(null);
        view2131297211 = null;
        view2131297214.setOnClickListener(null);
        view2131297214 = null;
        view2131297217.setOnClickListener(null);
        view2131297217 = null;
        view2131297207.setOnClickListener(null);
        view2131297207 = null;
        view2131297196.setOnClickListener(null);
        view2131297196 = null;
        view2131297200.setOnClickListener(null);
        view2131297200 = null;
    }
}
