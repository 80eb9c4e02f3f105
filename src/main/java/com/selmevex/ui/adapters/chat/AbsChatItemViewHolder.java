/*
 * Base holder for chat rows: subclasses fill views in onBind and report their side through
 * isIncoming, while annotated views are bound once in the constructor.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class AbsChatItemViewHolder<T extends ChatAdapter.Item> extends RecyclerView.ViewHolder {

    protected abstract void onBind(@NonNull T item);
    protected abstract boolean isIncoming();

    public AbsChatItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
