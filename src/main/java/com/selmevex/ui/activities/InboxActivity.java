package com.selmevex.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.selmevex.ui.common.BaseActivity;

/**
 * The conversations list.
 */
public class InboxActivity extends BaseActivity {

    ListView list;
    ToggleButton all;
    ToggleButton unread;
    ToggleButton online;
    ToggleButton favorite;
    View progressBar;

    @Override protected int getLayoutId() {
        return 0;
    }

    void onAllToggleClicked(View view) {}

    void onUnreadToggleClicked(View view) {}

    void onInboxToggleClicked(View view) {}

    void onFavoriteToggleClicked(View view) {}
}
