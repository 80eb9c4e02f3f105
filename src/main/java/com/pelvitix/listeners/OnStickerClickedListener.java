/*
 * Callbacks for a sticker pick, with its pack title, and for the add-stickers action.
 */
package com.pelvitix.listeners;

import com.selmevex.models.StickerModel;

public interface OnStickerClickedListener {
    void onStickerClicked(String stickerPackTitle, StickerModel stickerModel);

    void onAddStickersClicked();
}
