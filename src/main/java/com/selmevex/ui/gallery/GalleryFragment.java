/*
 * Full-screen album picker. It is opened by show() from either a fragment or a BaseActivity, and
 * it reports the chosen images back through GalleryResultListener. Creating the view starts
 * Gallery.loadGallery. When loading finishes, initView swaps the progress wheel for a three-column
 * album grid. Clicking an album opens GalleryPhotosFragment with that album's images and this
 * fragment's selection list. The send and cancel buttons pop the back stack and report SEND or
 * CANCELED, and every detach reports FINISH. As a GalleryResultListener itself, it closes on SEND
 * or CANCELED and merges incoming images into its selection on FINISH.
 */
package com.selmevex.ui.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements View.OnClickListener, GalleryResultListener {

    /**
     * Request code attached when a fragment is set as the target.
     */
    public static final int REQUEST_CODE_DEFAULT = 2312;
    /**
     * Used both as the fragment tag and as the back-stack entry name.
     */
    public static final String TAG = "GalleryFragment";

    private Gallery mGallery;
    private GalleryAdapter mAdapter;
    private RecyclerView mGridView;
    private GridLayoutManager mLayoutManager;
    /**
     * Read from the "crop" argument and only passed on to GalleryPhotosFragment.
     */
    private boolean isNeedCrop;
    /**
     * Read from the "limit" argument and only passed on to GalleryPhotosFragment.
     */
    private int limit;
    /**
     * The current selection. It is passed to GalleryPhotosFragment, merged on FINISH and delivered
     * to the caller with every result.
     */
    private ArrayList<GalleryImage> selectedImages = new ArrayList<>();
    private TextView photosCount;

    /**
     * The cast fails fast if the caller cannot receive results. Setting the caller as target makes
     * sendResult report to it rather than to the activity. The picker replaces the whole content
     * area and is added to the back stack, so Back returns to the caller.
     */
    public static void show(Fragment fragment, boolean needCrop, int limit) {
        try {
            GalleryResultListener listener = (GalleryResultListener)fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling must implement GalleryResultListener");
        }

        Fragment showFragment = new GalleryFragment();
        showFragment.setTargetFragment(fragment, REQUEST_CODE_DEFAULT);
        Bundle bundle = new Bundle();
        bundle.putInt("limit", limit);
        bundle.putBoolean("crop", needCrop);
        showFragment.setArguments(bundle);

        FragmentManager manager = fragment.getActivity().getSupportFragmentManager();

        manager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(android.R.id.content, showFragment, TAG)
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * No target fragment is set here, so sendResult falls back to the activity, which must
     * implement the listener.
     */
    public static void show(BaseActivity context, boolean needCrop, int limit) {
        try {
            GalleryResultListener listener = (GalleryResultListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling must implement GalleryResultListener");
        }

        Fragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("limit", limit);
        bundle.putBoolean("crop", needCrop);
        fragment.setArguments(bundle);

        FragmentManager manager = context.getSupportFragmentManager();

        manager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(android.R.id.content, fragment, TAG)
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * Cancels thumbnail loads and frees the bitmap cache whenever the screen stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mAdapter != null) {
            mAdapter.clear();
        }
    }

    @Override
    public void onDetach() {
        // Stops any running load before detaching, so onGalleryLoaded is not delivered to this
        // fragment afterwards.
        Gallery.stop();
        super.onDetach();
        // Sent on every detach, so a caller that already got SEND or CANCELED also gets FINISH
        // with the same list.
        sendResult(Result.FINISH);
        if(mGallery != null) {
            mGallery.clear();
        }
    }

    private void sendResult(final Result result) {
        sendResult(result, getActiv());
    }

    /**
     * The target fragment takes priority over the activity. A null receiver only prints a stack
     * trace, while a receiver lacking the interface rethrows with a message.
     */
    private void sendResult(final Result result, final BaseActivity activity) {
        try {
            if(getTargetFragment() != null) {
                ((GalleryResultListener) getTargetFragment()).onGalleryImagesSelected(result, selectedImages);
            } else {
                ((GalleryResultListener) activity).onGalleryImagesSelected(result, selectedImages);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling must implement GalleryResultListener");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gallery, null);

        if(getArguments() != null) {
            limit = getArguments().getInt("limit");
            isNeedCrop = getArguments().getBoolean("crop");
        }

        // The grid is built only once images have loaded; until then the layout shows its progress
        // wheel.
        Gallery.loadGallery(new Gallery.GalleryLoaderListener() {
            @Override
            public void onGalleryLoaded(Gallery gallery) {
                mGallery = gallery;
                initView(rootView);
            }
        });

        // The toolbar is set up at once, independent of loading.
        setUpActionBar(rootView);
        return rootView;
    }

    private void setUpActionBar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if(getActiv() != null) {
            getActiv().setSupportActionBar(toolbar);
        }
        TextView actionbarText = (TextView) toolbar.findViewById(R.id.actionbar_text);
        actionbarText.setText(R.string.choose_photos);
        toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiv().onBackPressed();
            }
        });
        setHasOptionsMenu(true);
        getActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides every item already in the menu while this screen shows.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        mGridView = (RecyclerView) rootView.findViewById(R.id.images);
        mGridView.setHasFixedSize(true);
        // Three columns match the adapter's third-of-width cells. The extra 150 px of layout space
        // lets cells beyond the viewport be laid out ahead of scrolling.
        mLayoutManager = new GridLayoutManager(getActiv(), 3){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 150;
            }
        };
        mGridView.setLayoutManager(mLayoutManager);
        mAdapter = new GalleryAdapter(getActivity().getApplicationContext(), mGallery);
        // Starts transparent and 450 px lower, then fades in and slides up over 300 ms.
        mGridView.setAlpha(0f);
        mGridView.setTranslationY(450f);
        mGridView.setVisibility(View.VISIBLE);
        mGridView.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .start();

        mAdapter.setAlbumListener(new GalleryAdapter.AlbumClickListener() {
            @Override
            public void albumSelected(String title) {
                // Passes the same selection list object, so the photos screen starts from the
                // current choice.
                GalleryPhotosFragment.show(GalleryFragment.this, mGallery.getAlbumImages(title), selectedImages, title, isNeedCrop, limit);
            }
        });

        mGridView.setAdapter(mAdapter);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.send).setOnClickListener(this);
        // Assigned only here, so updateSendCountText works only after loading has finished.
        photosCount = (TextView) rootView.findViewById(R.id.photos_count);
    }

    private BaseActivity getActiv() {
        return (BaseActivity) getActivity();
    }

    private ActionBar getActionBar() {
        return ((BaseActivity)getActivity()).getSupportActionBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send : {
                send();
                break;
            }
            case R.id.cancel : {
                cancel();
                break;
            }
        }
    }

    /**
     * An empty selection shows a message and keeps the picker open. The activity is fetched before
     * the pop and passed on explicitly, so the result does not depend on getActivity() once this
     * fragment has been removed.
     */
    private void send() {
        if(selectedImages.size() == 0) {
            Utils.showTextCrouton(getActivity(), getString(R.string.choose_photo_to_send));
            return;
        }
        BaseActivity activity = getActiv();
        activity.getSupportFragmentManager().popBackStackImmediate();
        sendResult(Result.SEND, activity);
    }

    private void cancel() {
        BaseActivity activity = getActiv();
        activity.getSupportFragmentManager().popBackStackImmediate();
        sendResult(Result.CANCELED, activity);
    }

    /**
     * The counter is hidden at zero; three chosen images show "3".
     */
    private void updateSendCountText() {
        if(selectedImages.size() > 0) {
            photosCount.setVisibility(View.VISIBLE);
        } else {
            photosCount.setVisibility(View.INVISIBLE);
        }
        photosCount.setText(selectedImages.size()+"");
    }

    @Override
    public void onGalleryImagesSelected(Result result, ArrayList<GalleryImage> selectedImages) {
        switch (result) {
            case SEND: {
                send();
                break;
            }
            case CANCELED: {
                cancel();
                break;
            }
            case FINISH: {
                // Merges by copying into tempList first, because the incoming list may be the same
                // object as this.selectedImages, and clearing the field would then empty it as
                // well. An incoming image already held is moved to the end. For example, own [A,
                // B] with incoming [A] gives [B, A], and own [A, B] with incoming [B, C] gives [A,
                // B, C]. Images absent from the incoming list stay selected. contains and indexOf
                // compare by reference, as GalleryImage does not override equals.
                if(selectedImages != null) {
                    ArrayList<GalleryImage> tempList = new ArrayList<>();
                    tempList.addAll(this.selectedImages);
                    for(GalleryImage image:selectedImages) {
                        if(tempList.contains(image)) {
                            tempList.remove(tempList.indexOf(image));
                        }
                        tempList.add(image);
                    }
                    this.selectedImages.clear();
                    this.selectedImages.addAll(tempList);
                }
                updateSendCountText();
                break;
            }
        }
    }
}
