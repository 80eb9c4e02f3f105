/*
 * A settings row built from its own layout: a title, a value text, an accessory icon and a bottom
 * divider. Every constructor inflates the row into this view and binds the four views through the
 * generated binding class, so every setter can be called right after construction. The other
 * methods set the text, colour, size and visibility of these views directly and keep no state
 * here.
 */
package com.selmevex.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selmevex.R;

public class SettingsProfileItemLayout extends LinearLayout {
    @BindView(R.id.tv_settings_item_title)
    TextView mTvSettingsItemTitle;
    @BindView(R.id.tv_settings_item_text)
    TextView mTvSettingsItemText;
    @BindView(R.id.border_bottom)
    View mBorderBottom;
    @BindView(R.id.iv_settings_item_accessory)
    ImageView ivSettingsItemAccessory;

    public SettingsProfileItemLayout(Context context) {
        super(context);
        initLayout();
    }

    public SettingsProfileItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SettingsProfileItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsProfileItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        // With attachToRoot true, the layout's views become children of this LinearLayout. Binding
        // against the returned view, which is this, fills the @BindView fields.
        View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.view_settings_profile_item, this, true);
        ButterKnife.bind(this, inflatedView);
    }

    public void setData(String title, String text) {
        mTvSettingsItemTitle.setText(title);
        mTvSettingsItemText.setText(text);
    }

    public void setTitle(String title) {
        mTvSettingsItemTitle.setText(title);
    }

    public void setText(String text) {
        mTvSettingsItemText.setText(text);
    }

    public void setTitleColor(int color) {
        mTvSettingsItemTitle.setTextColor(color);
    }

    public void setDevideColor(int color) {
        mBorderBottom.setBackgroundColor(color);
    }

    /**
     * Returns the shown text, not the hint, so a row with no text gives an empty string.
     */
    public String getText() {
        return mTvSettingsItemText.getText().toString();
    }

    /**
     * GONE also frees the icon's space in the row.
     */
    public void hideAccessory() {
        ivSettingsItemAccessory.setVisibility(View.GONE);
    }

    public void showAccessory() {
        ivSettingsItemAccessory.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the value text wrap to at most three lines and fill the row's width. The cast assumes
     * the text view's parent is a LinearLayout; otherwise it throws ClassCastException.
     */
    public void initStyleForAboutField() {
        mTvSettingsItemText.setSingleLine(false);
        mTvSettingsItemText.setMaxLines(3);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mTvSettingsItemText.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        mTvSettingsItemText.setLayoutParams(layoutParams);
    }

    public void setAccessoryIcon(int resId) {
        ivSettingsItemAccessory.setImageResource(resId);
    }

    /**
     * Writes into the icon's existing layout params, so the size applies when the icon is next
     * laid out. The size is in pixels and truncated, e.g. 24.7 gives 24.
     */
    public void setAccessoryIconSize(float size) {
        ivSettingsItemAccessory.getLayoutParams().height = (int) size;
        ivSettingsItemAccessory.getLayoutParams().width = (int) size;
    }

    public void setHint(String hint) {
        mTvSettingsItemText.setHint(hint);
    }

    /**
     * GONE removes the divider's space as well, unlike INVISIBLE.
     */
    public void removeBottomBorder() {
        mBorderBottom.setVisibility(GONE);
    }
}
