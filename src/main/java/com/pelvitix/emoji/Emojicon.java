package com.pelvitix.emoji;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One emoji, kept as its text (one or two chars); the system font draws it.
 */
public class Emojicon implements Serializable {

    /**
     * The keyboard's emoji: the faces block U+1F600..U+1F64F, then hands, hearts and a few
     * objects.
     */
    private static final int[] EXTRA = {0x1F44D, 0x1F44E, 0x1F44F, 0x1F44B, 0x1F64C, 0x1F4AA,
            0x2764, 0x1F495, 0x1F496, 0x1F498, 0x1F48B, 0x1F339, 0x1F337, 0x1F381, 0x1F389,
            0x1F382, 0x2615, 0x1F377, 0x1F37A, 0x2600, 0x1F319, 0x2B50, 0x1F525, 0x1F4A9};

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    public static List<Emojicon> getAll() {
        List<Emojicon> all = new ArrayList<>();
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            all.add(new Emojicon(new String(Character.toChars(codePoint))));
        }
        for (int codePoint : EXTRA) {
            all.add(new Emojicon(new String(Character.toChars(codePoint))));
        }
        return all;
    }

    /**
     * Gives every emoji in the text the size in px, replacing sizes set here before; other text
     * keeps its size. A size of 0 or less only removes them.
     */
    public static void applySize(Spannable text, int sizePx) {
        for (EmojiSizeSpan span : text.getSpans(0, text.length(), EmojiSizeSpan.class)) {
            text.removeSpan(span);
        }
        if (sizePx <= 0) {
            return;
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                text.setSpan(new EmojiSizeSpan(sizePx), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint >= 0x2B00 && codePoint <= 0x2BFF);
    }

    private static class EmojiSizeSpan extends AbsoluteSizeSpan {
        EmojiSizeSpan(int sizePx) {
            super(sizePx);
        }
    }
}
