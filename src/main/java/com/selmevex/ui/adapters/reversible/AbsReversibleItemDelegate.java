/*
 * Narrows the list-level delegate hooks to per-item ones. The type check reads the item at the
 * given position. Holder creation inflates a layout chosen by orientation into the parent without
 * attaching it, then hands the root view to the subclass. Binding casts the item and holder to the
 * subclass's types before delegating. Subclasses supply only the item test, layout id, holder
 * factory and bind step.
 */
package com.selmevex.ui.adapters.reversible;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbsReversibleItemDelegate<I extends T, T extends AdapterReversibleItemDelegateManager.ReversibleItem, VH extends RecyclerView.ViewHolder> extends AdapterReversibleItemDelegate<T, VH> {

    protected abstract boolean isForViewType(@NonNull T item, int position);

    protected abstract VH onCreateViewHolder(@NonNull View root, boolean isReversed);

    protected abstract void onBindViewHolder(@NonNull I item, @NonNull VH viewHolder, int position, @NonNull List<Object> payloads);

    @LayoutRes
    protected abstract int getItemViewLayoutRes(boolean isReversed);

    @Override
    protected final boolean isForViewType(@NonNull List<T> items, int position) {
        return isForViewType(items.get(position), position);
    }

    @Override
    @NonNull
    protected final VH onCreateViewHolder(ViewGroup parent, boolean isReversed) {
        @LayoutRes int layoutRes = getItemViewLayoutRes(isReversed);

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is passed
        // only so the layout params resolve against it.
        final View root = inflater.inflate(layoutRes, parent, false);

        return onCreateViewHolder(root, isReversed);
    }

    @Override
    protected final void onBindViewHolder(@NonNull List<T> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // These casts are unchecked. They rely on isForViewType having accepted only items of type
        // I, and on the holder having come from this delegate's own onCreateViewHolder.
        onBindViewHolder((I) items.get(position), (VH) holder, position, payloads);
    }

}
