/*
 * Adds an orientation flag to delegate holder creation. The library's single-argument
 * onCreateViewHolder maps to the non-reversed case, while the reversible manager calls the
 * two-argument form directly with a flag read from the sign of the view type.
 */
package com.selmevex.ui.adapters.reversible;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;

import java.util.List;

public abstract class AdapterReversibleItemDelegate<T extends AdapterReversibleItemDelegateManager.ReversibleItem, VH extends RecyclerView.ViewHolder> extends AdapterDelegate<List<T>> {

    @NonNull
    protected abstract VH onCreateViewHolder(ViewGroup parent, boolean isReversed);

    @Override
    @NonNull
    protected VH onCreateViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent, false);
    }

}
