/*
 * A FrameLayout that inflates its own content and lays a numeric badge over it in the bottom-right
 * corner; setCount shows or hides that badge.
 */
package com.selmevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmevex.R;

public class InboxButton extends FrameLayout {

    private Context context;
    private TextView counterTextView;

    public InboxButton(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public InboxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public InboxButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Called from every constructor. With attachToRoot true, the layout's children are added to
     * this view and the call returns this view, so the lookup searches this. The badge's params
     * are replaced in code, overriding the layout XML, and the 20 margins are raw pixels, not dp.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.inbox_button_layout, this, true);
        counterTextView = (TextView) layout.findViewById(R.id.counter_buy_text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = 20;
        layoutParams.rightMargin = 20;
        counterTextView.setLayoutParams(layoutParams);

    }

    /**
     * A zero or negative count hides the badge with INVISIBLE, which still keeps its space, and
     * leaves the old text in place; e.g. setCount(3) shows "3" and setCount(0) hides it.
     */
    public void setCount(int count) {
        if (count > 0) {
            counterTextView.setVisibility(View.VISIBLE);
            counterTextView.setText(String.valueOf(count));
        } else {
            counterTextView.setVisibility(View.INVISIBLE);
        }
    }
}
