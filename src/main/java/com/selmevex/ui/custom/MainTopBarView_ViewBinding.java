/*
 * Butter Knife binding for MainTopBarView. The constructor finds the tab layout and the filter
 * button in the source view, stores them in the target's fields, and wires a debounced click on
 * the button to onFilterClick; unbind undoes all of this and may run only once.
 */
package com.selmevex.ui.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;

public class MainTopBarView_ViewBinding implements Unbinder {
    private MainTopBarView target;

    private View ibMainTopbarFilterView;

    @UiThread
    public MainTopBarView_ViewBinding(MainTopBarView target) {
        // The view itself serves as the root to search, as when the view binds itself.
        this(target, target);
    }

    @UiThread
    public MainTopBarView_ViewBinding(final MainTopBarView target, View source) {
        this.target = target;

        View view;
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout_new_consult, "field 'mTabLayout'", TabLayout.class);
        // findRequiredView throws if the id is absent, naming both the field and the click method
        // in the message.
        view = Utils.findRequiredView(source, R.id.ib_main_topbar_filter, "field 'ibMainTopbarFilter' and method 'onFilterClick'");
        target.ibMainTopbarFilter = Utils.castView(view, R.id.ib_main_topbar_filter, "field 'ibMainTopbarFilter'", ImageButton.class);
        // Kept so that unbind can still remove the click listener after it nulls the target's
        // field.
        ibMainTopbarFilterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainTopBarView target = this.target;
        // target is nulled on the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.ibMainTopbarFilter = null;

        ibMainTopbarFilterView.setOnClickListener(null);
        ibMainTopbarFilterView = null;
    }
}
