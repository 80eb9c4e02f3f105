package com.pelvitix;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvitix.emoji.Emojicon;
import com.pelvitix.listeners.OnEmojiconBackspaceClickedListener;
import com.pelvitix.listeners.OnEmojiconClickedListener;
import com.pelvitix.listeners.OnSoftKeyboardOpenCloseListener;
import com.pelvitix.listeners.OnStickerClickedListener;
import com.pelvitix.recycler.EmojiGridAdapter;
import com.pelvitix.recycler.StickerGridAdapter;
import com.selmevex.R;
import com.selmevex.models.StickerPackModel;
import com.selmevex.models.StickerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji and sticker keyboard of the chat: a popup in place of the soft keyboard, as tall as
 * the keyboard was. A bar at the bottom picks the emoji page or one of the user's sticker packs,
 * opens the sticker shop ("add") and deletes backwards.
 */
public class StickersPopup extends PopupWindow {

    private static final int EMOJI_COLUMNS = 8;
    /**
     * Sticker cells are a third of the grid width (StickerGridViewHolder).
     */
    private static final int STICKER_COLUMNS = 3;
    private static final int DEFAULT_HEIGHT_DP = 250;
    /**
     * A smaller gap below the visible area is a navigation bar, not a keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;
    private static final int TAB_SIZE_DP = 48;
    private static final int SELECTED_TAB_COLOR = 0x22000000;

    private final View rootView;
    private final Context context;
    private final RecyclerView grid;
    private final GridLayoutManager layoutManager;
    private final LinearLayout tabs;
    private final EmojiGridAdapter emojiAdapter = new EmojiGridAdapter();
    private final StickerGridAdapter stickerAdapter = new StickerGridAdapter();

    private final List<StickerPackModel> packs = new ArrayList<>();
    /**
     * 0 is the emoji page, i the sticker pack packs[i - 1].
     */
    private int selectedTab;

    private boolean keyBoardOpen;
    private boolean pendingOpen;

    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconClickedListener onEmojiconClickedListener;
    private OnStickerClickedListener onStickerClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    /**
     * @param rootView     the screen's root view; the popup is placed at its bottom and the
     *                     keyboard is measured against it
     * @param stickerPacks the sticker packs the user owns
     */
    public StickersPopup(View rootView, Context context, List<StickerPackModel> stickerPacks) {
        super(context);
        this.rootView = rootView;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_stickers, null);
        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(dp(DEFAULT_HEIGHT_DP));

        grid = (RecyclerView) view.findViewById(R.id.stickers_popup_grid);
        layoutManager = new GridLayoutManager(context, EMOJI_COLUMNS);
        grid.setLayoutManager(layoutManager);
        grid.addItemDecoration(new EmojiGridAdapter.RecyclerInsetsDecoration(context));
        tabs = (LinearLayout) view.findViewById(R.id.stickers_popup_tabs);

        emojiAdapter.setRecyclerViewClickListener((v, position) -> {
            if (onEmojiconClickedListener != null && position != RecyclerView.NO_POSITION) {
                onEmojiconClickedListener.onEmojiconClicked(emojiAdapter.getItems().get(position));
            }
        });
        emojiAdapter.replaceItems(Emojicon.getAll());
        stickerAdapter.setRecyclerViewClickListener((v, position) -> {
            if (onStickerClickedListener != null && position != RecyclerView.NO_POSITION && selectedTab > 0) {
                StickerPackModel pack = packs.get(selectedTab - 1);
                StickerModel sticker = stickerAdapter.getItems().get(position);
                onStickerClickedListener.onStickerClicked(
                        pack.getCollection() != null ? pack.getCollection().getId() : null, sticker);
            }
        });

        view.findViewById(R.id.stickers_popup_add).setOnClickListener(v -> {
            if (onStickerClickedListener != null) {
                onStickerClickedListener.onAddStickersClicked();
            }
        });
        view.findViewById(R.id.stickers_popup_backspace).setOnClickListener(v -> {
            if (onEmojiconBackspaceClickedListener != null) {
                onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
            }
        });

        refreshStickerkList(stickerPacks);
    }

    /**
     * Watches the root view's layout: when the keyboard opens the popup takes its height, and the
     * listener hears of each opening and closing.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = rootView.getRootView().getHeight() - visible.bottom;
                if (keyboardHeight > dp(MIN_KEYBOARD_HEIGHT_DP)) {
                    if (getHeight() != keyboardHeight) {
                        setHeight(keyboardHeight);
                        if (isShowing()) {
                            update(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
                        }
                    }
                    boolean opened = !keyBoardOpen;
                    keyBoardOpen = true;
                    if (opened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyboardHeight);
                    }
                    if (pendingOpen) {
                        pendingOpen = false;
                        showAtBottom();
                    }
                } else if (keyBoardOpen) {
                    keyBoardOpen = false;
                    if (onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    /**
     * Shows the popup over the bottom of the screen, where the keyboard is.
     */
    public void showAtBottom() {
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows the popup now if the keyboard is open, else as soon as it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    @Override
    public void dismiss() {
        pendingOpen = false;
        super.dismiss();
    }

    /**
     * Shows the given packs (a new purchase, say) in the bar; the page shown stays when it still
     * exists, else the emoji page is shown.
     */
    public void refreshStickerkList(List<StickerPackModel> stickerPacks) {
        packs.clear();
        if (stickerPacks != null) {
            packs.addAll(stickerPacks);
        }
        tabs.removeAllViews();
        for (int i = 0; i <= packs.size(); i++) {
            tabs.addView(i == 0 ? newEmojiTab() : newPackTab(packs.get(i - 1)));
        }
        selectTab(selectedTab <= packs.size() ? selectedTab : 0);
    }

    private void selectTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(i == index ? SELECTED_TAB_COLOR : 0);
        }
        if (index == 0) {
            layoutManager.setSpanCount(EMOJI_COLUMNS);
            grid.setAdapter(emojiAdapter);
        } else {
            layoutManager.setSpanCount(STICKER_COLUMNS);
            stickerAdapter.replaceItems(packs.get(index - 1).getStickers() != null
                    ? packs.get(index - 1).getStickers() : new ArrayList<>());
            grid.setAdapter(stickerAdapter);
        }
    }

    private View newEmojiTab() {
        TextView tab = new TextView(context);
        tab.setText(Emojicon.getAll().get(0).getEmoji());
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tab.setGravity(Gravity.CENTER);
        return addTab(tab, 0);
    }

    private View newPackTab(StickerPackModel pack) {
        ImageView tab = new ImageView(context);
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = dp(6);
        tab.setPadding(padding, padding, padding, padding);
        Glide.with(context)
                .load(pack.getCollection() != null ? pack.getCollection().getIconUrl() : null)
                .placeholder(R.drawable.ic_image_area)
                .into(tab);
        return addTab(tab, tabs.getChildCount());
    }

    private View addTab(View tab, int index) {
        tab.setLayoutParams(new LinearLayout.LayoutParams(dp(TAB_SIZE_DP), dp(TAB_SIZE_DP)));
        tab.setOnClickListener(v -> selectTab(index));
        return tab;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }

    public void setOnStickerClickedListener(OnStickerClickedListener listener) {
        onStickerClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
