package com.selmevex.ui.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.MainTopBarView;
import com.selmevex.ui.custom.TJNavigationView;
import com.skyfishjy.library.RippleBackground;

/**
 * The users grid with its drawer, sort tabs and filter button.
 */
public class MainActivity extends BaseActivity {

    DrawerLayout drawerLayout;
    TJNavigationView navigationView;
    RecyclerView tjMainGridView;
    RippleBackground tjMainBlockView;
    MainTopBarView mMainTopBarView;
    SwipeRefreshLayout pullToRefreshLayout;
    Toolbar toolbar;
    TextView tapToUpdateTV;
    FrameLayout mContentFrame;
    Button filtersButton;
    CardView emptyListHint;

    @Override protected int getLayoutId() {
        return 0;
    }
}
