/*
 * Binds eleven views of MainActivity by id into the activity's fields, and clears them again in
 * unbind. Each lookup is required and type-checked, so the activity's layout must contain every
 * one of these ids with the matching view class. No click listeners are installed, so unbind only
 * nulls the fields before delegating to the base binding.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.skyfishjy.library.RippleBackground;
import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;
import com.selmevex.ui.custom.MainTopBarView;
import com.selmevex.ui.custom.TJNavigationView;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Non-null from construction until unbind; unbind relies on null to reject a repeated call.
     */
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Searches the window's decor view, so the activity's content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the stated class, and the
        // quoted text names the field in that error.
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'navigationView'", TJNavigationView.class);
        target.tjMainGridView = Utils.findRequiredViewAsType(source, R.id.tj_grid_view_main, "field 'tjMainGridView'", RecyclerView.class);
        // The ripple block is typed as RippleBackground from the ripple library, so the layout
        // must use that class for tj_main_block.
        target.tjMainBlockView = Utils.findRequiredViewAsType(source, R.id.tj_main_block, "field 'tjMainBlockView'", RippleBackground.class);
        target.mMainTopBarView = Utils.findRequiredViewAsType(source, R.id.main_topbar, "field 'mMainTopBarView'", MainTopBarView.class);
        target.pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'pullToRefreshLayout'", SwipeRefreshLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tapToUpdateTV = Utils.findRequiredViewAsType(source, R.id.tap_to_update_tv, "field 'tapToUpdateTV'", TextView.class);
        target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'mContentFrame'", FrameLayout.class);
        target.filtersButton = Utils.findRequiredViewAsType(source, R.id.filters_button, "field 'filtersButton'", Button.class);
        target.emptyListHint = Utils.findRequiredViewAsType(source, R.id.empty_list_view, "field 'emptyListHint'", CardView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Calling unbind a second time throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.drawerLayout = null;
        target.navigationView = null;
        target.tjMainGridView = null;
        target.tjMainBlockView = null;
        target.mMainTopBarView = null;
        target.pullToRefreshLayout = null;
        target.toolbar = null;
        target.tapToUpdateTV = null;
        target.mContentFrame = null;
        target.filtersButton = null;
        target.emptyListHint = null;

        // Base cleanup runs after this class's fields are cleared.
        super.unbind();
    }
}
