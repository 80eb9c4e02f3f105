/*
 * Shows an upgrade-info screen whose button calls Utils.startNewActivity, with a toolbar carrying
 * a fixed title and a back button that sends the host activity's back press.
 */
package com.selmevex.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

/**
 * Assumes the host activity is a BaseActivity, because both private helpers cast getActivity() to
 * that type.
 */
public class SelmevexPlusInfoFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with container as parent but attachToRoot false, so the layout params come from
        // the container while the fragment manager adds the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_selmevex_plus_info, container, false);
        view.findViewById(R.id.get_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startNewActivity(getActivity());
            }
        });
        // Runs after the click listener is set, and needs the freshly inflated view because the
        // toolbar is found inside it.
        setUpActionBar(view);
        return view;
    }

    private void setUpActionBar(View parent) {
        Toolbar toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        if (getActivity() != null) {
            // Installs this fragment's toolbar as the activity's support action bar. It has to
            // happen before getActionBar() below, or that call would return the action bar the
            // activity had before.
            getActiv().setSupportActionBar(toolbar);
        }
        TextView title = (TextView) toolbar.findViewById(R.id.actionbar_text);
        title.setText(R.string.upgrade_to_selmevex);

        // set actionbar listeners and properties
        toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // Lets the toolbar show its custom title and back-button views.
        getActionBar().setDisplayShowCustomEnabled(true);
        // Zeroes the start and end content insets so the custom views line up with the toolbar
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    private BaseActivity getActiv() {
        return (BaseActivity) getActivity();
    }

    private ActionBar getActionBar() {
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

}
