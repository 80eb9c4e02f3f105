package com.selmevex.models;

import java.io.Serializable;

/**
 * One sticker of a pack. Its id, url and height go into a sticker chat message.
 */
public class StickerModel implements Serializable {

    private String id;
    private String url;
    private String width;
    private String height;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Width over height; 1 (square) when either is missing or not a positive number.
     */
    public double getRatio() {
        try {
            double w = Double.parseDouble(width);
            double h = Double.parseDouble(height);
            return w > 0 && h > 0 ? w / h : 1;
        } catch (NumberFormatException | NullPointerException e) {
            return 1;
        }
    }
}
