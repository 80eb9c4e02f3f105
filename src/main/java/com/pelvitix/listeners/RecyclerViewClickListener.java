/*
 * Click callback that reports the tapped View together with its adapter position.
 */
package com.pelvitix.listeners;

import android.view.View;

public interface RecyclerViewClickListener {

    void onClick(View view, int position);
}
