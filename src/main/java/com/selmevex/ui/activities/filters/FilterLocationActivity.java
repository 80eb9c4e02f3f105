package com.selmevex.ui.activities.filters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * The location filter: anywhere, near me or near a place, and the distance limit.
 */
public class FilterLocationActivity extends AppCompatActivity {

    Toolbar mToolbarSortby;
    RadioButton mRbSortbyAnywhere;
    LinearLayout mTjSortbyAnywhere;
    RadioButton mRbSortbyNearMy;
    LinearLayout mTjSortbyNearMy;
    TextView mTvSortbyNearSpecificDescription;
    RadioButton mRbSortbyNearSpecific;
    LinearLayout mTjSortbyNearSpecific;
    RadioButton mRbSortby5;
    LinearLayout mTjSortby5;
    RadioButton mRbSortby10;
    LinearLayout mTjSortby10;
    RadioButton mRbSortby25;
    LinearLayout mTjSortby25;
    RadioButton mRbSortby50;
    LinearLayout mTjSortby50;
    RadioButton mRbSortby100;
    LinearLayout mTjSortby100;
    RadioButton mRbSortby250;
    LinearLayout mTjSortby250;
    LinearLayout mLocatedWithinContainer;
    TextView mFoundedUsersCounterView;

    void onClick(View view) {}
}
