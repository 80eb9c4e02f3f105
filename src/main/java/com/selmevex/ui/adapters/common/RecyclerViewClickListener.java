/*
 * Callback for a tap on a list row's view, carrying the row's adapter position.
 */
package com.selmevex.ui.adapters.common;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View v, int position);
}
