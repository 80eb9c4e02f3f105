/*
 * Shows one sticker pack's header and sticker grid and lets the user unlock it. onCreate reads the
 * pack id and purchased flag from the launching intent, then sets up the toolbar and a
 * three-column grid. onResume fetches the pack through StickersManager while the grid is empty,
 * and the callback fills the screen via updateUI. The buy button leads to makePurchase, which
 * needs mStickerPackModel already loaded; the reply either opens a tokens dialog or posts a sticky
 * StickerPurchasedEvent, reloads the user's collection and swaps the button for the unlocked
 * label.
 */
package com.selmevex.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestHandle;
import com.selmevex.R;
import com.selmevex.eventbus.StickerPurchasedEvent;
import com.selmevex.managers.StickersManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.StickerPackModel;
import com.selmevex.ui.adapters.StickerGridAdapter;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.dialogs.TokensDialog;
import com.selmevex.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDetailActivity extends BaseActivity implements RecyclerViewClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_sticker_icon)
    ImageView mIvStickerIcon;
    @BindView(R.id.tv_sticker_title)
    TextView mTvStickerTitle;
    @BindView(R.id.tv_sticker_description)
    TextView mTvStickerDescription;
    @BindView(R.id.button_buy_sticker_pack)
    Button mButtonBuyStickerPack;

    @BindView(R.id.recycle_sticker_grid)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_circle_progress)
    FrameLayout mProgress;
    /**
     * Created in initializeRecycler during onCreate; onResume reads its item count, so it is never
     * null there.
     */
    private StickerGridAdapter mAdapter;
    private String mStickerPackId;
    /**
     * Handle of the request currently in flight, set by loadStickers or makePurchase and cleared
     * to null in each callback so onPause only cancels unfinished work.
     */
    private RequestHandle mRequestHandle;
    /**
     * Null until loadStickers succeeds; updateUI and makePurchase both dereference it.
     */
    private StickerPackModel mStickerPackModel;
    /**
     * Taken from the intent only and used just once, to choose the initial label/button
     * visibility.
     */
    private boolean isPurchased;
    @BindView(R.id.tv_unlocked_label)
    TextView tvUnlockedLabel;
    /**
     * Holds purchase_msg from the unlock reply across the nested collection reload, so the message
     * can be shown once that reload answers.
     */
    String unlockMsg;

    /**
     * Shown by makePurchase and dismissed either before the tokens dialog opens or when the
     * collection reload answers.
     */
    Dialog waitDialog;

    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sticker_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // StickerShopActivity.open puts both extras under these keys; a missing flag defaults to
        // false, so the buy button stays visible.
        mStickerPackId = getIntent().getStringExtra("StickerPackModelId");
        isPurchased = getIntent().getBooleanExtra("StickerPackModelPurchased", false);
        setUpActionBar();
        initializeRecycler();

        // Purchased packs start with the unlocked label and no buy button, which removes the way
        // to reach makePurchase.
        if (isPurchased) {
            tvUnlockedLabel.setVisibility(View.VISIBLE);
            mButtonBuyStickerPack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only when the grid is empty, so returning from another screen does not refetch;
        // a failed load leaves it empty, so the next resume retries.
        if (mAdapter.getItemCount() == 0) {
            loadStickers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRequestHandle != null) {
            // The handle is copied into a final local so the background thread cancels the request
            // current at pause, even if a callback later sets the field to null.
            final RequestHandle handle = mRequestHandle;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the toolbar title with an inflated custom view; getSupportActionBar is only
     * non-null after setSupportActionBar has run.
     */
    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        LayoutInflater mInflater = LayoutInflater.from(this);

        //override default view in action bar
        View mCustomView = mInflater.inflate(R.layout.action_bar_view, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.actionbar_text);
        mTitleTextView.setText(R.string.stickers_detail);
        View mImageView= mCustomView.findViewById(R.id.actionbar_image);
        // INVISIBLE rather than GONE keeps the space the image takes, so the title keeps its place
        // in the layout.
        mImageView.setVisibility(View.INVISIBLE);

        // Show the custom action bar view together with the home button.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(mCustomView);

    }

    private void initializeRecycler() {
        mRecyclerView.setHasFixedSize(true);
        // Three vertical columns; moving items between spans closes gaps left when item heights
        // differ.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        staggeredGridLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new StickerGridAdapter();
        // Item taps reach onClick(View, int) below, which returns without acting.
        mAdapter.setRecyclerViewClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(final View v, int position) {
        if (mAdapter == null)
            return;
    }

    /**
     * Requires mStickerPackModel to be set; fills title, description and price from its
     * collection, loads the icon with a cross-fade, then replaces all grid items.
     */
    private void updateUI() {
        mTvStickerTitle.setText(mStickerPackModel.getCollection().getName());
        mTvStickerDescription.setText(mStickerPackModel.getCollection().getDescription());
        mButtonBuyStickerPack.setText(mStickerPackModel.getCollection().getReadablePrice());
        Glide.with(this)
                .load(mStickerPackModel.getCollection().getIconUrl())
                .crossFade()
                .into(mIvStickerIcon);
        mAdapter.replaceItems(mStickerPackModel.getStickers());
    }

    private void loadStickers() {
        // Spinner stays visible until the callback hides it.
        mProgress.setVisibility(View.VISIBLE);
        mRequestHandle = StickersManager.getInstance().getStickerPack(mStickerPackId, new ResponseHandlerInterface<StickerPackModel>() {
            @Override
            public void onComplete(Boolean succeeded, StickerPackModel object) {
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                // Cleared before handling the result so a later onPause does not try to cancel a
                // finished request.
                mRequestHandle = null;
                // Success needs both the flag and a non-null model; otherwise a crouton reports a
                // connection problem and the grid stays empty.
                if (succeeded && object != null) {
                    mStickerPackModel = object;
                    updateUI();
                } else {
                    Utils.showTextCrouton(StickerDetailActivity.this, getResources().getString(R.string.connection_problem));
                }
            }
        });
    }

    /**
     * No-arg handler bound to the buy button; it differs from the grid's onClick(View, int).
     */
    @OnClick(R.id.button_buy_sticker_pack)
    public void onClick() {
        makePurchase();
    }


    private void makePurchase() {
       waitDialog = SharedDialogs.showWaitDialog(this);
        // Unlocks by the collection id from the loaded model, not by mStickerPackId from the
        // intent.
        mRequestHandle = StickersManager.getInstance().unlockStickers(mStickerPackModel.getCollection().getId(), new ResponseHandlerInterface<String>() {
            @Override
            public void onComplete(Boolean succeeded, String object) {
                mRequestHandle = null;
                if (succeeded) {
                    try {
                        // The reply is a JSON string. For example,
                        // {"show_purchase":true,"purchase_msg":"m"} opens the tokens dialog with
                        // text m, while {"purchase_msg":"m"} takes the unlocked path and later
                        // shows m as a crouton.
                        JSONObject myjObject = new JSONObject(object);
                        if (myjObject.has("show_purchase") && myjObject.getBoolean("show_purchase")) {
                            waitDialog.dismiss();
                            // In this branch purchase_msg must be present, because getString
                            // throws JSONException when the key is missing.
                            new TokensDialog.Builder(StickerDetailActivity.this)
                                    .setTitle(getString(R.string.get_tokens))
                                    .setDescr(myjObject.getString("purchase_msg"))
                                    .setShowPlusVersion(true)
                                    .setButton2(getString(R.string.view_other_packages))
                                    .setItemId("tj_tokens_500").show();
                        } else {
                            // Posted sticky so subscribers that register later still receive it;
                            // it carries the collection id and the value 1.
                            EventBus.getDefault().postSticky(new StickerPurchasedEvent(mStickerPackModel.getCollection().getId(), 1));

                            if (myjObject.has("purchase_msg")) {
                                unlockMsg = myjObject.getString("purchase_msg");
                            }

                            // The UI switches to unlocked only after the user's collection has
                            // been reloaded; the callback ignores its succeeded flag, so it
                            // switches even when that reload fails.
                            StickersManager.getInstance().loadMyStickerCollection(new ResponseHandlerInterface() {
                                @Override
                                public void onComplete(Boolean succeeded, Object message) {
                                    waitDialog.dismiss();

                                    tvUnlockedLabel.setVisibility(View.VISIBLE);
                                    mButtonBuyStickerPack.setVisibility(View.GONE);
                                    if (unlockMsg != null) {
                                        Utils.showTextCrouton(StickerDetailActivity.this, unlockMsg);
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // Parse errors are only printed; no message is shown to the user.
                        e.printStackTrace();
                    }
                } else {
                    // A failed unlock request reports a connection problem through a crouton.
                    Utils.showTextCrouton(StickerDetailActivity.this, getResources().getString(R.string.connection_problem));
                }
            }
        });
    }
}
