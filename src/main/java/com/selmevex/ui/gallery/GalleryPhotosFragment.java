/*
 * Shows a full-screen photo picker over the activity content for a target fragment that must
 * implement GalleryResultListener. show() packs the images, prior selection, album title, crop
 * flag and limit into arguments. onCreateView unpacks them and passes the same images and
 * selection lists to the adapter, so both sides change one shared list. Clicks toggle selection,
 * optionally through a square crop whose outcome returns via resultOfCrop; a limit of 0 means one
 * pick that is sent at once. Results reach the target as SEND, CANCELED, or FINISH when the
 * fragment detaches.
 */
package com.selmevex.ui.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;
import com.selmevex.utils.crop.CropImageFragment;

import java.util.ArrayList;

public class GalleryPhotosFragment extends Fragment implements CropImageFragment.CropCallback,
        View.OnClickListener {
    public static final String TAG = "GalleryPhotosFragment";
    public static final int REQUEST_CODE_DEFAULT = 2315;
    public final static int RESULT_FINISH = 2316;

    /**
     * Replaced in onCreateView by the list from the arguments; the adapter reads this same list to
     * draw checkboxes.
     */
    private ArrayList<GalleryImage> selectedImages = new ArrayList<>();
    private ArrayList<GalleryImage> images;

    private RecyclerView mGridView;
    private GalleryPhotosAdapter mAdapter;
    /**
     * Grid position of the image sent to crop, read back in resultOfCrop.
     */
    private int positionEditing;
    private boolean isNeedCrop;
    private String album;
    private boolean isSend;
    /**
     * 0 means a single pick that is sent immediately and no checkboxes; otherwise it is the
     * maximum number of selected images.
     */
    private int limit;
    private GridLayoutManager mLayoutManager;
    private TextView photosCount;

    public static void show(Fragment targetFragment, ArrayList<GalleryImage> images,
                            ArrayList<GalleryImage> selectedImages,
                            String album, boolean isNeedCrop, int limit) {
        // The cast only checks the type up front, so a wrong target fails here instead of on the
        // first result.
        try {
            GalleryResultListener callListener = (GalleryResultListener) targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling must implement GalleryResultListener");
        }

        GalleryPhotosFragment fragment = new GalleryPhotosFragment();
        fragment.setTargetFragment(targetFragment, REQUEST_CODE_DEFAULT);
        Bundle args = new Bundle();
        args.putInt("limit", limit);
        args.putParcelableArrayList("images", images);
        args.putParcelableArrayList("selected", selectedImages);
        args.putString("album", album);
        args.putBoolean("crop", isNeedCrop);
        fragment.setArguments(args);
        // Added over the activity's content view instead of replacing the caller, and put on the
        // back stack so back presses and popBackStackImmediate remove it.
        targetFragment.getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(android.R.id.content, fragment, TAG)
                .addToBackStack(TAG)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops pending loads and empties the bitmap cache whenever the fragment stops; later
        // binds load the images again.
        if (mAdapter != null)
            mAdapter.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs on every detach, so the target can get FINISH in addition to a SEND or CANCELED
        // result.
        sendResult(GalleryResultListener.Result.FINISH);
    }

    /**
     * Passes the live selectedImages list; a wrong target type is rethrown, while a
     * NullPointerException during delivery is only printed.
     */
    private void sendResult(GalleryResultListener.Result res) {
        if (getTargetFragment() != null) {
            try {
                ((GalleryResultListener) getTargetFragment()).onGalleryImagesSelected(res, selectedImages);
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling must implement GalleryResultListener");
            } catch (java.lang.NullPointerException ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gallery_photos, null);
        // Without arguments the fields keep their defaults: no album, limit 0, no crop, and the
        // empty lists created below.
        if (getArguments() != null) {
            Bundle args = getArguments();
            album = args.getString("album");
            limit = args.getInt("limit");
            images = args.getParcelableArrayList("images");
            selectedImages = args.getParcelableArrayList("selected");
            isNeedCrop = args.getBoolean("crop");
        }
        if (images == null) {
            images = new ArrayList<>();
        }
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        initView(view);
        setUpActionBar(view);

        return view;
    }

    private void setUpActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (getActiv() != null) {
            getActiv().setSupportActionBar(toolbar);
        }
        // Uses the album name as the title when present, otherwise the generic choose-photos text.
        if (!TextUtils.isEmpty(album)) {
            ((TextView) toolbar.findViewById(R.id.actionbar_text)).setText(album);
        } else {
            ((TextView) toolbar.findViewById(R.id.actionbar_text)).setText(R.string.choose_photos);
        }
        toolbar.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiv().onBackPressed();
            }
        });
        // Required so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        getActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides every item already in the menu so the host's actions don't show over the picker.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    private void initView(View view) {
        mGridView = (RecyclerView) view.findViewById(R.id.images);
        mGridView.setHasFixedSize(true);
        // Lays out 150 extra pixels beyond the visible area, so nearby rows are bound and start
        // loading before they scroll in.
        mLayoutManager = new GridLayoutManager(getActiv(), 3) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 150;
            }
        };
        mGridView.setLayoutManager(mLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mGridView.setItemAnimator(itemAnimator);
        // Checkboxes are shown only when multiple picks are allowed, that is, when limit is not 0.
        mAdapter = new GalleryPhotosAdapter(getActivity().getApplicationContext(), images, selectedImages, limit != 0);
        mAdapter.setClickListener(new GalleryPhotosAdapter.ClickListener() {
            @Override
            public void imageSelected(final GalleryImage image, final int position) {
                // Deselecting drops any bitmap set by a crop, so the rebind shows the file image
                // again.
                if (selectedImages.contains(image)) {
                    image.setBitmap(null);
                    selectedImages.remove(image);
                    mAdapter.notifyItemChanged(position);
                } else {
                    // Example: with limit 3 and 3 already selected, the dialog shows and the
                    // selection stays unchanged; limit 0 never reaches this.
                    if (limit != 0 && limit == selectedImages.size()) {
                        new MaterialDialog.Builder(getActivity())
                                .content(R.string.have_reached_limit)
                                .positiveText(R.string.ok)
                                .show();
                        return;
                    }
                    // With crop on, nothing is selected yet; resultOfCrop adds the image only if a
                    // crop is confirmed.
                    if (isNeedCrop) {
                        positionEditing = position;
                        Bundle extras = new Bundle();
                        extras.putString("path", image.getPath());
                        extras.putBoolean("scale", true);
                        extras.putInt("aspectX", 1);
                        extras.putInt("aspectY", 1);
                        // The crop is 1:1 and scaled to a 1024 by 1024 output.
                        extras.putInt("outputX", 1024);
                        extras.putInt("outputY", 1024);
                        CropImageFragment.showCrop(extras, GalleryPhotosFragment.this);
                    } else {
                        selectedImages.add(image);
                        // In single-pick mode the first pick is sent right away.
                        if (limit == 0)
                            send();
                    }
                }
                updateSendCountText();
            }
        });
        mGridView.setAdapter(mAdapter);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);

        photosCount = (TextView) view.findViewById(R.id.photos_count);
        updateSendCountText();
    }

    private BaseActivity getActiv() {
        return (BaseActivity) getActivity();
    }

    private ActionBar getActionBar() {
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.send:
                send();
                break;
        }
    }

    private void send() {
        // With an empty selection, show a notice and keep the picker open.
        if (selectedImages.size() == 0) {
            Utils.showTextCrouton(getActivity(), getString(R.string.choose_photo_to_send));
            return;
        }
        isSend = true;
        // Removes this fragment synchronously before the SEND result is delivered.
        getActiv().getSupportFragmentManager().popBackStackImmediate();
        sendResult(GalleryResultListener.Result.SEND);
    }

    private void cancel() {
        getActiv().getSupportFragmentManager().popBackStackImmediate();
        sendResult(GalleryResultListener.Result.CANCELED);
    }

    @Override
    public void resultOfCrop(boolean isCropped, Bitmap bitmap) {
        if (isCropped) {
            // positionEditing must still point at the cropped image in images.
            GalleryImage model = images.get(positionEditing);
            // The cropped bitmap makes the adapter scale and show it instead of the file after the
            // rebind below.
            model.setBitmap(bitmap);
            selectedImages.add(model);
            mAdapter.notifyItemChanged(positionEditing);
            // Sends only while the view still exists, so a crop result arriving after the view is
            // gone doesn't pop the back stack.
            if (limit == 0 && getView() != null) {
                send();
            }
        }
        // Runs even when the crop was cancelled, keeping the counter in step with the selection.
        updateSendCountText();
    }

    private void updateSendCountText() {
        // The counter hides at zero and otherwise shows the count, for example "2" after two
        // picks.
        if (selectedImages.size() > 0) {
            photosCount.setVisibility(View.VISIBLE);
        } else {
            photosCount.setVisibility(View.INVISIBLE);
        }
        photosCount.setText(selectedImages.size() + "");
    }
}
