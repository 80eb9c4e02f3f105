/*
 * A top bar that holds a tab row of sort options and a filter button. init inflates the bar, binds
 * the views through the generated binding class, and builds one custom tab per entry of the
 * sort_by_values array. Selecting a tab notifies the UpdateSortListener, sends the matching sort
 * value with the user id to FiltersManager, and notifies the listener again on success.
 * setCurrentActiveTab reads the stored sort back from FiltersManager and selects its tab, which
 * runs the same selection path.
 */
package com.selmevex.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.selmevex.R;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.Filters;

public class MainTopBarView extends FrameLayout {
    @BindView(R.id.tabLayout_new_consult)
    TabLayout mTabLayout;

    Context mContext;
    @BindView(R.id.ib_main_topbar_filter)
    ImageButton ibMainTopbarFilter;

    /**
     * Optional; both callbacks are skipped while it is null.
     */
    UpdateSortListener listeener;
    private Resources mResources;

    public MainTopBarView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MainTopBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MainTopBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainTopBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Selections made before this is set still send the sort request, only without callbacks.
     */
    public void setOnUpdateSortListeener(UpdateSortListener listeener) {
        this.listeener = listeener;
    }


    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.view_ativity_main_topbar, this, true);
        ButterKnife.bind(this, view);


        // Tab order follows this array. The selection handler and setCurrentActiveTab both assume
        // that its first four entries map, in order, to ACTIVITY, NEAREST, NEWEST and POPULAR.
        final String[] values = getResources().getStringArray(R.array.sort_by_values);
        for (int i = 0; i < values.length; i++) {
            // Inflated with no parent and handed to the tab as its custom view; the handler later
            // reads the text back through R.id.tab_text.
            View v = LayoutInflater.from(mContext).inflate(R.layout.tab_layout, null);
            TextView textView = (TextView) v.findViewById(R.id.tab_text);
            textView.setText(values[i]);
            TabLayout.Tab layout = mTabLayout.newTab().setCustomView(v);
            mTabLayout.addTab(layout);
        }

        // Registered after the tabs are added, so adding them fires no selection through this
        // listener.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // onSortChanged fires before the request is sent, so the listener hears of the
                // change even if the request fails.
                if (listeener != null) listeener.onSortChanged();
                RequestParams params = new RequestParams();
                // The sort is found by comparing the tab's text with the array entries, not by the
                // tab's position; e.g. text equal to values[1] sends NEAREST's raw value. Text
                // that matches none of the four adds no "val", and the request is still sent.
                CharSequence selectedTabValue = ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).getText();
                if (selectedTabValue.equals(values[0])) {
                    params.add("val", String.valueOf(Filters.SortBy.ACTIVITY.rawValue));
                } else if (selectedTabValue.equals(values[1])) {
                    params.add("val", String.valueOf(Filters.SortBy.NEAREST.rawValue));
                } else if (selectedTabValue.equals(values[2])) {
                    params.add("val", String.valueOf(Filters.SortBy.NEWEST.rawValue));
                } else if (selectedTabValue.equals(values[3])) {
                    params.add("val", String.valueOf(Filters.SortBy.POPULAR.rawValue));
                }

                // The request names the field being set and the user it belongs to.
                params.add("fld", "sortby");
                params.add("userid", ProfileManager.get().getUserId());
                // Only a true result leads to onSortValueUpdate; the string argument is ignored.
                FiltersManager.getInstance().sendFilterParams(mContext, params, (aBoolean, s) -> {
                    if (aBoolean) {
                        if (listeener != null) listeener.onSortValueUpdate();
                    }
                });

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }


    /**
     * Maps the stored sort to a tab index in the same order as init, e.g. NEWEST gives 2, and a
     * null sort gives 0. Selecting fires onTabSelected, which resends the sort value and calls the
     * listener. A tab that is already selected goes to onTabReselected instead, which does
     * nothing.
     */
    public void setCurrentActiveTab() {
        Filters.SortBy sortBy = FiltersManager.getInstance().getFilters().getSortBy();
        int positionToActivat = 0;
        if (sortBy != null) {
            switch (sortBy) {
                case ACTIVITY:
                    positionToActivat = 0;
                    break;
                case NEAREST:
                    positionToActivat = 1;
                    break;
                case NEWEST:
                    positionToActivat = 2;
                    break;
                case POPULAR:
                    positionToActivat = 3;
                    break;
                default:
                    positionToActivat = 0;
                    break;
            }
        }
        // Selects a tab only when the index exists; if there are fewer tabs than the index,
        // nothing changes.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            if (positionToActivat == i) {
                mTabLayout.getTabAt(i).select();
            }

        }
    }


    /**
     * Shows the filter drawable when active and filter_outline otherwise.
     */
    public void setFilterActive(boolean isActive) {
        if (isActive) {
            ibMainTopbarFilter.setImageDrawable(getResources().getDrawable(R.drawable.filter));
        } else {
            ibMainTopbarFilter.setImageDrawable(getResources().getDrawable(R.drawable.filter_outline));

        }
    }


    public interface UpdateSortListener {
        public void onSortChanged();

        public void onSortValueUpdate();
    }

    /**
     * The generated binding forwards debounced clicks on the filter button to this method, which
     * passes them on only if a FilterButtonListener is set.
     */
    @OnClick(R.id.ib_main_topbar_filter)
    public void onFilterClick() {
        if (mFilterButtonListener != null) {
            mFilterButtonListener.onFilterClick();
        }
    }


    enum STATUSE {
        STATUS_ONLINE, STATUS_OFFLINE, STATUS_IDLE;
    }

    private FilterButtonListener mFilterButtonListener;

    public void setFilterButtonListener(FilterButtonListener listener) {
        mFilterButtonListener = listener;
    }

    public interface FilterButtonListener {
        void onFilterClick();
    }


}
