package com.pelvitix;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.pelvitix.emoji.Emojicon;

/**
 * A TextView that shows emoji at their own size (setEmojiconSize).
 */
public class EmojiconTextView extends AppCompatTextView {

    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (emojiconSize > 0 && text != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Emojicon.applySize(builder, emojiconSize);
            super.setText(builder, BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * The emoji size in px; the text shown is sized again.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        setText(getText());
    }
}
