package com.selmevex.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * TODO
 */
public class FreeTokensFragment extends Fragment {
}
