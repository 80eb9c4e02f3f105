/*
 * List adapter wired to the reversible manager. Its helpers change the backing list one element at
 * a time and send the matching RecyclerView notice, so only the affected row is redrawn or
 * animated.
 */
package com.selmevex.ui.adapters.reversible;

import android.support.annotation.NonNull;

import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter;

import java.util.List;

public class ReversibleListDelegationAdapter<T extends AdapterReversibleItemDelegateManager.ReversibleItem> extends ListDelegationAdapter<List<T>> {


    public ReversibleListDelegationAdapter() {
        super(new AdapterReversibleItemDelegateManager<T>());
    }

    /**
     * Appends at the end and reports the new last index; does nothing while no list has been set.
     */
    public void addItem(@NonNull T item) {
        if (items != null) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void updateItem(@NonNull T item) {
        // indexOf uses equals, so the first element equal to item is replaced by the given
        // instance; nothing happens when no match is found.
        int index = items.indexOf(item);
        if (-1 != index) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public void removeItem(@NonNull T item) {
        if (items != null) {
            // Removes only the first equal element and reports the index it held.
            int index = items.indexOf(item);
            if (-1 != index) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

}
