package com.pelvitix;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.pelvitix.emoji.Emojicon;

/**
 * An EditText that shows emoji at their own size (setEmojiconSize) while the user types.
 */
public class EmojiconEditText extends AppCompatEditText {

    private int emojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                Emojicon.applySize(s, emojiconSize);
            }
        });
    }

    /**
     * The emoji size in px.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        Emojicon.applySize(getText(), emojiconSize);
    }
}
