package com.selmevex.ui.activities;

import android.support.v4.view.ViewPager;

import com.selmevex.ui.common.BaseActivity;

/**
 * TODO
 */
public class StartWizardActivity extends BaseActivity {
    public ViewPager pager;

    @Override protected int getLayoutId() {
        return 0;
    }

    public void verifyFragmentsData() {}
}
