/*
 * Callback asking the receiver to delete one given item of type T.
 */
package com.selmevex.ui.adapters.common;

public interface RecyclerViewDeleteListener<T> {
    void deleteItem(T item);
}
