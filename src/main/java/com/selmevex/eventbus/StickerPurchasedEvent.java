package com.selmevex.eventbus;

/**
 * Posted (sticky) when a sticker pack was unlocked: the pack's collection id and its new purchased
 * state, 1 for owned.
 */
public class StickerPurchasedEvent {

    public final String id;
    public final int purchased;

    public StickerPurchasedEvent(String id, int purchased) {
        this.id = id;
        this.purchased = purchased;
    }
}
