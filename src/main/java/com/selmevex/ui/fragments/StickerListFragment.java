/*
 * Shows one type of sticker list in a vertical RecyclerView and passes taps to an
 * OpenStickerPackListener. The list type travels in the fragment arguments. The data is loaded
 * once through StickersManager while the adapter is empty and no request is pending, with a
 * progress view shown during the load. While started, the fragment is registered on EventBus so
 * purchase events can update the matching adapter item.
 */
package com.selmevex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestHandle;
import com.selmevex.R;
import com.selmevex.eventbus.StickerPurchasedEvent;
import com.selmevex.managers.ApiHelper;
import com.selmevex.managers.StickersManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.StickerListModel;
import com.selmevex.ui.adapters.StickerListAdapter;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerListFragment extends Fragment implements RecyclerViewClickListener {

    @BindView(R.id.sticker_recycle)
    RecyclerView mRecyclerView;

    @BindView(R.id.view_circle_progress)
    FrameLayout mProgress;

    private RequestHandle mRequestHandle;
    private StickerListAdapter mAdapter;

    private String mListType;
    private OpenStickerPackListener mOpenStickerPackListener;

    /**
     * The list type goes into the arguments as a string. The listener is only held in a field.
     */
    public static StickerListFragment newInstance(ApiHelper.StickerListTypes type, OpenStickerPackListener openStickerPackListener) {
        Bundle params = new Bundle();
        params.putString("list_type", type.toString());

        StickerListFragment fragment = new StickerListFragment();
        fragment.setOpenStickerPackListener(openStickerPackListener);
        fragment.setArguments(params);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        ButterKnife.bind(this, view);
        Bundle params = getArguments();
        // Without arguments the list type is null and is passed to getStickerList as it is.
        mListType = params == null ? null : params.getString("list_type");

        // Must run before onStart, which reads mAdapter's item count.
        initializeRecycler();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending request when the view goes away. The cancel runs on a new thread, off
        // the main thread.
        if (mRequestHandle != null) {
            final RequestHandle handle = mRequestHandle;
            new Thread(() -> handle.cancel(true)).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // Loads only when nothing is shown and no request is pending, so a stop and restart does
        // not fetch the list twice.
        if (mAdapter.getItemCount() == 0 && mRequestHandle == null) {
            loadStickers();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Returns the host activity, which is also what the layout manager and item decoration
     * receive.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v, int position) {
        // Guards against a click arriving before initializeRecycler has created the adapter.
        if (mAdapter == null) {
            return;
        }

        StickerListModel model = mAdapter.getItems().get(position);

        if (mOpenStickerPackListener != null) {
            mOpenStickerPackListener.open(model);
        }
    }

    private void initializeRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.addItemDecoration(new StickerListAdapter.RecyclerInsetsDecoration(getContext()));
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new StickerListAdapter();
        mAdapter.setRecyclerViewClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadStickers() {
        mProgress.setVisibility(View.VISIBLE);

        // The handle is kept so onStart can see a request in flight and onDestroyView can cancel
        // it.
        mRequestHandle = StickersManager.getInstance().getStickerList(mListType, new ResponseHandlerInterface<List<StickerListModel>>() {
            @Override
            public void onComplete(Boolean success, List<StickerListModel> stickers) {
                // The view may already have been torn down when the response arrives, so the
                // progress view is checked before use.
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                // Cleared before the items are added, so a failed or empty load lets the next
                // onStart try again.
                mRequestHandle = null;
                if (success && stickers != null) {
                    mAdapter.addItems(stickers);
                }
            }
        });
    }

    /**
     * Sticky delivery on the main thread means a purchase posted before this fragment registered
     * is still handed to the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPurchaseSuccess(StickerPurchasedEvent event) {
        mAdapter.itemPurchased(event);
    }

    public void setOpenStickerPackListener(OpenStickerPackListener mOpenStickerPackListener) {
        this.mOpenStickerPackListener = mOpenStickerPackListener;
    }

    public interface OpenStickerPackListener {
        void open(StickerListModel model);
    }
}
