/*
 * Encodes each row's orientation in the sign of its view type. A reversed item's delegate type is
 * negated, delegate lookups use the absolute value, and holder creation reads the sign back as
 * isReversed. For example, delegate type 3 becomes -3 for a reversed item, still finds the
 * delegate registered as 3, and builds a reversed holder. Holder creation casts the delegate to
 * AdapterReversibleItemDelegate, so registered delegates need to be of that type.
 */
package com.selmevex.ui.adapters.reversible;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;

import java.util.List;

public final class AdapterReversibleItemDelegateManager<T extends AdapterReversibleItemDelegateManager.ReversibleItem> extends AdapterDelegatesManager<List<T>> {

    @Override
    public final int getItemViewType(@NonNull List<T> items, int position) {
        int delegateViewType = super.getItemViewType(items, position);
        boolean isReversed = items.get(position).isReversed();
        // A delegate type of 0 cannot carry the flag because -0 equals 0, so such an item is
        // created as not reversed.
        return isReversed ? -delegateViewType : delegateViewType;
    }

    @Nullable
    @Override
    public final AdapterDelegate<List<T>> getDelegateForViewType(int viewType) {
        // Strips the sign so both forms of a view type resolve to the delegate registered under
        // the positive value.
        viewType = Math.abs(viewType);

        return super.getDelegateForViewType(viewType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterDelegate<List<T>> delegate = getDelegateForViewType(viewType);

        if (delegate == null) {
            // The message shows the signed view type as received, not the absolute one used for
            // lookup.
            throw new NullPointerException("No AdapterDelegate added for ViewType " + viewType);
        }

        // Only the sign matters here; the absolute value has already selected the delegate.
        boolean isReversed = viewType < 0;

        RecyclerView.ViewHolder vh = ((AdapterReversibleItemDelegate<T, ?>) delegate).onCreateViewHolder(parent, isReversed);

        if (vh == null) {
            throw new NullPointerException("ViewHolderIn returned from AdapterDelegate " + delegate + " for ViewType =" + viewType + " is null!");
        }

        return vh;
    }

    /**
     * Implemented by list items to state whether their row should use the reversed layout.
     */
    public static interface ReversibleItem {

        public boolean isReversed();

    }

}
