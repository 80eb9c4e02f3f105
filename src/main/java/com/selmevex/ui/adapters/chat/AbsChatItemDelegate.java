/*
 * Binds one kind of chat row and turns taps on it into calls on a shared callbacks object. Binding
 * is final here: it asks the holder to fill its views, then attaches click and long-click
 * listeners. The protected helpers give subclasses the avatar, bubble background, date visibility
 * and formatted times. Each helper is forwarded to the callbacks and, where it matters, keyed by
 * whether the holder is on the incoming or outgoing side.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.selmevex.ui.adapters.reversible.AbsReversibleItemDelegate;

import java.util.List;

public abstract class AbsChatItemDelegate<T extends ChatAdapter.Item, VH extends AbsChatItemViewHolder<T>>
        extends AbsReversibleItemDelegate<T, ChatAdapter.Item, VH> {

    /**
     * Receives every forwarded event and lookup; the chat adapter passes itself here.
     */
    private Callbacks<T> defCallbacks;

    public AbsChatItemDelegate(@NonNull Callbacks<T> defCallbacks) {
        this.defCallbacks = defCallbacks;
    }

    // Override

    @Override
    protected final void onBindViewHolder(@NonNull T item, @NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // Subclasses fill their views only through the holder's onBind, since this method cannot
        // be overridden.
        holder.onBind(item);

        // The position is read at tap time rather than captured at bind time, so a row that moved
        // since binding reports its current index, or NO_POSITION while it is being removed.
        holder.itemView.setOnClickListener(v -> defCallbacks.onItemClicked(item, holder.getAdapterPosition(), holder.isIncoming()));
        holder.itemView.setOnLongClickListener(v -> {
            defCallbacks.onItemLongClicked(item, holder.getAdapterPosition(), holder.isIncoming());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    // Defaults

    protected void onProfileAvatarClicked(@NonNull VH holder) {
        defCallbacks.onProfileClicked(holder.isIncoming());
    }

    protected void loadProfileAvatar(@NonNull ImageView imageView, @NonNull VH holder) {
        defCallbacks.loadProfileAvatar(imageView, holder.isIncoming());
    }

    @DrawableRes
    protected int getMessageBackground(@NonNull VH holder) {
        return defCallbacks.getMessageBackground(holder.isIncoming());
    }

    protected boolean shouldShowDate(T item, int position) {
        return defCallbacks.shouldShowDate(item, position);
    }

    @NonNull
    protected String getFormattedTime(long time) {
        return defCallbacks.getFormattedTime(time);
    }

    @NonNull
    protected String getFormattedDate(long time) {
        return defCallbacks.getFormattedDate(time);
    }

    // Inner

    interface Callbacks<T extends ChatAdapter.Item> {

        void onItemClicked(@NonNull T item, int position, boolean isIncoming);
        void onItemLongClicked(@NonNull T item, int position, boolean isIncoming);
        void onProfileClicked(boolean isIncoming);
        void loadProfileAvatar(@NonNull ImageView imageView, boolean isIncoming);

        @DrawableRes
        int getMessageBackground(boolean incoming);

        boolean shouldShowDate(T item, int position);
        @NonNull String getFormattedTime(long time);
        @NonNull String getFormattedDate(long time);
    }
}
