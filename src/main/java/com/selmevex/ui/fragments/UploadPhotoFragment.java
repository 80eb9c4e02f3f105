/*
 * Shows the current user's photos in a public grid and a private grid with a large preview, and
 * lets the user upload, delete, make a photo public or private, set the profile photo and set the
 * unlock price for private photos. setUpData is the central refresh: it asks the service for the
 * price and for the photos, and only after the photo lists are built does it ask for the remaining
 * upload slots. Most successful server actions end by calling it again. Pending request handles
 * live in the shared tasks list and are cancelled in onStop. Uploads come from a camera capture
 * that goes through cropping, or from a gallery batch, and the fragment rebuilds itself when a
 * photo-approval broadcast arrives.
 */
package com.selmevex.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestHandle;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ProgressHandlerInterface;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ImageModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UserPhotos;
import com.selmevex.receivers.PhotoApproveReceiver;
import com.selmevex.ui.activities.EditMyProfileActivity;
import com.selmevex.ui.adapters.ThumbsGridAdapter;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.gallery.GalleryFragment;
import com.selmevex.ui.gallery.GalleryImage;
import com.selmevex.ui.gallery.GalleryResultListener;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;
import com.selmevex.utils.crop.CropImageFragment;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the listener for button clicks, grid taps, switch toggles, crop
 * results, gallery results and approval broadcasts, so every user action and async result comes
 * back through its own methods.
 */
public class UploadPhotoFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
        , CropImageFragment.CropCallback, GalleryResultListener, PhotoApproveReceiver.Callbacks {
    public static final String TAG = "UploadPhotoFragment";
    /**
     * Request code checked in onActivityResult; a successful result with this code leads to
     * cropping the captured file.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 223;
    /**
     * Edge length in pixels of the square crop output.
     */
    public static final int MAX_IMAGE_SIZE = 1024;
    TextView lotsPrivatePhotos, lotsPublicPhotos, ratingTV;
    ImageView previewPhoto;
    View previewPhotoLt, rootView;
    private TextView priceTokensTV, earnTV;
    private SwitchCompat switchProfile, switchPublic;
    GridView thumbsPublicGrid, thumbsPrivateGrid;
    ThumbsGridAdapter adapterPublic, adapterPrivate;
    ArrayList<ImageModel> privatePhotos, publicPhotos;
    /**
     * selectedPhoto is the photo shown in the preview and the target of the switch requests;
     * profilePhoto is the photo flagged main in the last load, or null when there is none.
     */
    ImageModel selectedPhoto, profilePhoto;
    /**
     * Set when any non-deleted public photo is pending approval; it blocks adding another public
     * photo and lowers the shown public slot total by one.
     */
    boolean hasPendingApprove;
    /**
     * Remaining upload slots reported by the server, index 0 for public and index 1 for private;
     * both stay zero until the slots request succeeds, so onItemClick refuses new uploads before
     * then.
     */
    int rest[] = new int[2];
    RatingBar mRatingBar;
    /**
     * Which list the next upload goes to; onItemClick sets it from the tapped placeholder cell.
     */
    private boolean uploadPublic = true;
    /**
     * Defaults that are used until the app settings and the price request replace them; mStepPrice
     * is never replaced, and together with min and max it defines the price list.
     */
    private int mPrivatePrice = 200;
    private int mPrivatePricePer = 30;
    private int mMinPrice = 50;
    private int mMaxPrice = 1000;
    private int mStepPrice = 10;
    /**
     * Each request callback removes its own handle from this list, so it holds only requests still
     * in flight when onStop cancels them.
     */
    ArrayList<RequestHandle> tasks = new ArrayList<RequestHandle>();
    private PhotoApproveReceiver photoApproveReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: views must be bound before setUpData, because its callbacks write
        // into them.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_upload_photo, null);
        setUpActionBar();
        initViews();
        setUpData();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, but registered only between onResume and onPause.
        photoApproveReceiver = new PhotoApproveReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(photoApproveReceiver, photoApproveReceiver.getIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are received only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(photoApproveReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ProfileModel currentUser = ProfileManager.get().getProfile();
        // Only when the host passed "need_photo" as true: leaving without a valid profile photo
        // finishes the host activity.
        if (getArguments() != null && getArguments().getBoolean("need_photo")) {
            if (!Utils.isValidPhoto(currentUser)) {
                getActiv().finish();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request whose handle is still in tasks when the fragment stops.
        cancelTasks();
    }

    /**
     * Entry point for the host to force a full reload of price, photos and slots.
     */
    public void updatePhotos() {
        setUpData();
    }

    /**
     * Reloads settings, price, photo lists and remaining slots. It runs on first creation and
     * again after every successful upload, after a gallery batch whatever its last result, and
     * after every delete or switch change.
     */
    private void setUpData() {

        // If the settings object is missing, the NullPointerException is logged and a restart
        // dialog shown; the three fields keep their previous values.
        try {
            mPrivatePricePer = ProfileManager.get().getAppSettings().getUnlockPhotosPercentage();
            mMaxPrice = ProfileManager.get().getAppSettings().getMaxCostPrivatePhotos();
            mMinPrice = ProfileManager.get().getAppSettings().getMinCostPrivatePhotos();
        } catch (NullPointerException e) {
            TJTracker.logMessage(TJTracker.Priority.ERROR, TAG, e.getLocalizedMessage());
            Utils.showRestartAppDialog(getActivity());
        }

        // A one-element array lets the callback reach the handle that is only assigned after
        // getPrivatePhotoPrice returns, so it can remove it from tasks; the same pattern is used
        // for every request in this class.
        final RequestHandle[] priceTask = new RequestHandle[1];
        RequestHandle requestHandle = ServiceManager.get().getPrivatePhotoPrice(ProfileManager.get().getUserId(), new ResponseHandlerInterface<String>() {
            @Override
            public void onComplete(Boolean res, String result) {
                tasks.remove(priceTask[0]);
                // The callback can arrive after the host has gone away; then no view is touched.
                if (!Utils.isActivityAvalible(getActivity())) {
                    return;
                }
                if (res) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if (json.getBoolean("res")) {
                            mPrivatePrice = json.getInt("price");
                            priceTokensTV.setText(String.format(getString(R.string.unlock_price_tokens), String.valueOf(mPrivatePrice)));
                            // Earnings are round(price * percent / 100): a price of 200 at 30
                            // gives 6000 / 100f = 60, and 55 gives 16.5, rounded to 17.
                            earnTV.setText(String.format(getString(R.string.you_earn_tokens), Math.round(mPrivatePrice * mPrivatePricePer / 100f)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        tasks.add(priceTask[0] = requestHandle);

        // Reset before the photo callback recomputes it from the public photos.
        hasPendingApprove = false;

        final RequestHandle[] approveHandle = new RequestHandle[1];
        RequestHandle photoApproveTask = ServiceManager.get().getUserPhotos(ProfileManager.get().getUserId(), true, new ResponseHandlerInterface<UserPhotos>() {
            @Override
            public void onComplete(Boolean result, UserPhotos userPhotos) {
                tasks.remove(approveHandle[0]);
                if (!Utils.isActivityAvalible(getActivity())) {
                    return;
                }
                if (result && userPhotos != null) {

                    try {
                        ArrayList<ImageModel> photos = userPhotos.getImages();

                        // Fresh lists on every load, so the adapters built below never hold
                        // entries from an earlier load.
                        publicPhotos = new ArrayList<>();
                        privatePhotos = new ArrayList<>();
                        profilePhoto = null;
                        if (photos != null && photos.size() > 0) {

                            for (ImageModel pm : photos) {
                                if (pm.isDeleted()) {
                                    continue;
                                }
                                // Rebinds the previous selection to the fresh object with the same
                                // id, so the identity check in deleteDialog and indexOf below keep
                                // working.
                                if (selectedPhoto != null && pm.getPhotoId().equals(selectedPhoto.getPhotoId())) {
                                    selectedPhoto = pm;
                                }
                                // The main photo overrides any earlier match. Because
                                // selectedPhoto then holds the main photo, a later entry no longer
                                // matches the old id, so whenever a non-deleted main photo exists
                                // it ends up selected, whatever the user had selected before the
                                // reload.
                                if (pm.isMain()) {
                                    selectedPhoto = pm;
                                    profilePhoto = pm;
                                }
                                if (pm.isPublic()) {
                                    hasPendingApprove = hasPendingApprove || pm.isPending();
                                    publicPhotos.add(pm);
                                } else {
                                    privatePhotos.add(pm);
                                }
                            }

                            // Without a main or matching photo, the first public photo is chosen,
                            // then the first private one.
                            if (selectedPhoto == null) {
                                if (publicPhotos.size() > 0) {
                                    selectedPhoto = publicPhotos.get(0);
                                } else if (privatePhotos.size() > 0) {
                                    selectedPhoto = privatePhotos.get(0);
                                }
                            }
                        } else {
                            // An empty list is reported to the host only when the host is an
                            // EditMyProfileActivity.
                            if (getActivity() instanceof EditMyProfileActivity) {
                                ((EditMyProfileActivity) getActivity()).removePhotos();
                            }
                        }

                        // Mirrors the main photo into the cached profile; with no main photo the
                        // profile gets the default picture and the preview area is hidden.
                        if (profilePhoto != null) {
                            ProfileManager.get().getProfile().setPic(profilePhoto.getPic());
                            ProfileManager.get().getProfile().setThumb(profilePhoto.getThumb());
                        } else {
                            ProfileManager.get().getProfile().setPic(Utils.getDefPic());
                            ProfileManager.get().getProfile().setThumb(Utils.getDefThumb());
                            previewPhotoLt.setVisibility(View.GONE);
                        }

                        int votes = userPhotos.getPrivateVotes();
                        double rating = userPhotos.getPrivateRating();
                        // With no votes the label says there is no rating and the bar is hidden;
                        // otherwise the rating is divided by the private photo count before the
                        // placeholder is added, so 12.0 over 3 private photos shows 4.
                        if (votes <= 0) {
                            ratingTV.setText(getString(R.string.rating_) + " " + getString(R.string.no_rating_yet));
                            mRatingBar.setVisibility(View.GONE);
                        } else {
                            ratingTV.setText(getString(R.string.rating_));
                            mRatingBar.setRating(Math.round(rating / privatePhotos.size()));
                        }

                        // placeholder items that act as "add photo" cells
                        ImageModel emptyImageModel = new ImageModel("0");
                        emptyImageModel.setIsPublic("1");
                        // The placeholder is appended last, so it is always the final cell of each
                        // grid; the slot texts subtract 1 from the list sizes to leave it out.
                        publicPhotos.add(emptyImageModel);
                        emptyImageModel = new ImageModel("0");
                        emptyImageModel.setIsPublic("0");
                        privatePhotos.add(emptyImageModel);

                        // Adapters are rebuilt on every load around the new lists, and both grids
                        // share this fragment as the click listener.
                        adapterPublic = new ThumbsGridAdapter(getActiv(), publicPhotos, 90, true);
                        thumbsPublicGrid.setAdapter(adapterPublic);
                        thumbsPublicGrid.setOnItemClickListener(UploadPhotoFragment.this);

                        adapterPublic.setDeleteItemListener(imageModel -> deleteDialog(imageModel));

                        adapterPrivate = new ThumbsGridAdapter(getActiv(), privatePhotos, true, true);
                        thumbsPrivateGrid.setAdapter(adapterPrivate);
                        thumbsPrivateGrid.setOnItemClickListener(UploadPhotoFragment.this);
                        adapterPrivate.setDeleteItemListener(imageModel -> deleteDialog(imageModel));
                        // Restores the preview and switches for the selection and highlights it by
                        // its index in its own list.
                        if (selectedPhoto != null) {
                            Glide.with(getContext()).load(selectedPhoto.getPic()).crossFade().into(previewPhoto);
                            // The preview area is expanded only when it is hidden and a main photo
                            // exists.
                            if (previewPhotoLt.getVisibility() == View.GONE && profilePhoto != null) {
                                Animations.expand(previewPhotoLt);
                            }
                            setSwitches(selectedPhoto.isPublic(), selectedPhoto.isMain());
                            if (!selectedPhoto.isPublic()) {
                                adapterPrivate.setSelected(privatePhotos.indexOf(selectedPhoto));
                            } else {
                                adapterPublic.setSelected(publicPhotos.indexOf(selectedPhoto));
                            }
                        } else {
                            if (previewPhotoLt.getVisibility() != View.GONE && profilePhoto != null) {
                                Animations.collapse(previewPhotoLt);
                            }
                        }

                        // Slots are requested only here, after the lists are built, because the
                        // texts use their sizes; if the photo load fails, no slot request is made.
                        final RequestHandle[] slotsHandle = new RequestHandle[1];
                        RequestHandle task = ServiceManager.get().imageUploadsLots(new ResponseHandlerInterface<String>() {
                            @Override
                            public void onComplete(Boolean result, String data) {
                                if (!Utils.isActivityAvalible(getActivity())) {
                                    return;
                                }
                                // The loading spinner is hidden and the content faded in only when
                                // this request completes, whatever its result.
                                rootView.findViewById(R.id.progress_view).setVisibility(View.GONE);
                                if (rootView.findViewById(R.id.data_container).getVisibility() == View.GONE) {
                                    Animations.fadeIn(rootView.findViewById(R.id.data_container));
                                }
                                tasks.remove(slotsHandle[0]);
                                if (result) {
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(data);
                                        // Example: a public list of 4 entries including the
                                        // placeholder, rest[0] = 2 and a pending photo show 3 used
                                        // out of 3 + 2 - 1 = 4.
                                        rest[1] = Integer.valueOf(json.getString("private"));
                                        rest[0] = Integer.valueOf(json.getString("public"));
                                        lotsPrivatePhotos.setText(String.format(TJApp.getContext().getString(R.string.lots_private_photos), (privatePhotos.size() - 1), (privatePhotos.size() - 1 + rest[1])));

                                        lotsPublicPhotos.setText(String.format(getString(R.string.lots_public_photos), (publicPhotos.size() - 1), (publicPhotos.size() - 1 + rest[0] - (hasPendingApprove ? 1 : 0))));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        tasks.add(slotsHandle[0] = task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tasks.add(approveHandle[0] = photoApproveTask);
    }

    /**
     * Sets the toolbar as the support action bar with a custom title view and an up button; menu
     * selections are passed on to the host in onOptionsItemSelected.
     */
    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        getActiv().setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_view, null);
        ((TextView) v.findViewById(R.id.actionbar_text)).setText(R.string.my_photos);
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(v);
    }

    /**
     * Binds all views from rootView; it must run before setUpData, whose callbacks write into
     * these fields.
     */
    private void initViews() {
        previewPhoto = (ImageView) rootView.findViewById(R.id.photo_preview);
        previewPhotoLt = rootView.findViewById(R.id.photo_previewLt);
        thumbsPublicGrid = (GridView) rootView.findViewById(R.id.public_thumbs_grid);
        lotsPublicPhotos = (TextView) rootView.findViewById(R.id.public_lots_photos);
        priceTokensTV = (TextView) rootView.findViewById(R.id.unlock_price);
        earnTV = (TextView) rootView.findViewById(R.id.unlock_price_you_get);
        ratingTV = (TextView) rootView.findViewById(R.id.rating);
        thumbsPrivateGrid = (GridView) rootView.findViewById(R.id.private_thumbs_grid);
        lotsPrivatePhotos = (TextView) rootView.findViewById(R.id.private_lots_photos);
        switchProfile = (SwitchCompat) rootView.findViewById(R.id.switchProfile);
        switchPublic = (SwitchCompat) rootView.findViewById(R.id.switchPublic);
        rootView.findViewById(R.id.change_price).setOnClickListener(this);
        previewPhoto.setOnClickListener(this);
        mRatingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
    }

    /**
     * Listeners are removed before setChecked so this programmatic change does not reach
     * onCheckedChanged and send a request. For the main photo both switches are disabled, their
     * listeners stay off and the profile switch row fades out; for a private photo the profile
     * switch is disabled, so only a public photo can become main. The row fades in when it is
     * hidden and the photo is not main. It uses getView(), so it can only run after onCreateView
     * has returned.
     */
    final void setSwitches(boolean p, boolean main) {
        switchPublic.setEnabled(true);
        switchProfile.setEnabled(true);
        switchProfile.setOnCheckedChangeListener(null);
        switchPublic.setOnCheckedChangeListener(null);
        switchProfile.setChecked(main);
        switchPublic.setChecked(p);
        View lt = getView().findViewById(R.id.switchProfileLt);
        if (lt.getVisibility() == View.VISIBLE || main) {
            if (main) {
                Animations.fadeOut(lt);
            }
        } else {
            Animations.fadeIn(lt);
        }
        if (!main) {
            switchProfile.setOnCheckedChangeListener(this);
            switchPublic.setOnCheckedChangeListener(this);
        } else {
            switchPublic.setEnabled(false);
            switchProfile.setEnabled(false);
        }
        if (!p) {
            switchProfile.setEnabled(false);
        }
    }

    private ActionBar getActionBar() {
        return getActiv().getSupportActionBar();
    }

    private BaseActivity activity;

    /**
     * Casts and caches the host on the first call; later calls return the cached value.
     */
    final BaseActivity getActiv() {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items such as the up button are handled by the host activity.
        return getActiv().onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_price:
                enterPriceDialog();
                break;
        }
    }


    /**
     * The chosen index becomes the price min + step * index and is sent to the server. The wait
     * dialog is dismissed on any result; the list dialog is dismissed and the price and earnings
     * texts updated only when the server answers res true.
     */
    private void enterPriceDialog() {
        MaterialDialog.ListCallbackSingleChoice call = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(final MaterialDialog dialog, View view, final int which, CharSequence text) {
                final MaterialDialog wait = SharedDialogs.showWaitDialog(getActiv());
                ServiceManager.get().setPrivatePhotoPrice(String.valueOf(mMinPrice + mStepPrice * which), new ResponseHandlerInterface<String>() {
                    @Override
                    public void onComplete(Boolean result, String data) {
                        wait.dismiss();
                        if (result) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (json.getBoolean("res")) {
                                    dialog.dismiss();
                                    // Example: index 15 with the defaults gives 50 + 10 * 15 =
                                    // 200.
                                    mPrivatePrice = mMinPrice + mStepPrice * which;
                                    // The server message is shown before the activity check, and
                                    // the text views are updated only while the host is still
                                    // available.
                                    Utils.showTextCrouton(getActiv(), json.getString("msg"));
                                    if (!Utils.isActivityAvalible(getActivity())) {
                                        return;
                                    }
                                    priceTokensTV.setText(String.format(getString(R.string.unlock_price_tokens), mMinPrice + mStepPrice * which));
                                    earnTV.setText(String.format(getString(R.string.you_earn_tokens), Math.round(((mMinPrice + mStepPrice * which) * mPrivatePricePer / 100f))));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                return false;
            }
        };


        new MaterialDialog.Builder(getActiv())
                .items(getPricesAndEarn())
                .itemsCallbackSingleChoice((mPrivatePrice - mMinPrice) / mStepPrice, call)
                .show();
    }

    /**
     * One entry per step from min to max inclusive; the defaults 50 to 1000 in steps of 10 give 96
     * entries, each showing the price and round(price * percent / 100).
     */
    private String[] getPricesAndEarn() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = mMinPrice; i <= mMaxPrice; i += mStepPrice) {
            result.add(String.format(getString(R.string.you_will_earn_item), i, Math.round((i * (mPrivatePricePer / 100f)))));
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Offers a camera capture or a gallery pick for the list chosen in uploadPublic; for private
     * uploads the explanatory text and title are hidden.
     */
    private void showUploadPhotoDialog() {
        View dialogFree = LayoutInflater.from(getActivity()).inflate(R.layout.upload_photo, null);
        if (!uploadPublic) {
            dialogFree.findViewById(R.id.text).setVisibility(View.GONE);
            dialogFree.findViewById(R.id.title).setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActiv());
        builder.setTitle("").setView(dialogFree).create();
        final AlertDialog alert = builder.create();
        alert.show();
        // The capture result comes back through onActivityResult and then goes to cropping.
        dialogFree.findViewById(R.id.take_dialog).setOnClickListener(v -> {
            Utils.startCaptureImage(this);
            alert.dismiss();
        });

        dialogFree.findViewById(R.id.choose_dialog).setOnClickListener(v -> {

            // Passes 0 for public uploads and rest[1], the remaining private slots, for private
            // uploads.
            GalleryFragment.show(this, true, uploadPublic ? 0 : rest[uploadPublic ? 0 : 1]);
            alert.dismiss();
        });
    }


    private void showUpgradePlusDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.have_reached_limit_upgrade)
                .positiveText(R.string.upgrade)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Utils.startNewActivity(getActivity());
                    }
                })
                .show();
    }

    /**
     * Runs only on user toggles, because setSwitches removes the listeners while it sets state.
     * Each toggle sends one request for selectedPhoto. On success the data is reloaded; on a
     * failed request or a res other than "true", setSwitches flips the switch back with
     * !isChecked, and since it removes the listeners first, the revert sends nothing. A
     * JSONException leaves the switch as toggled.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final RequestHandle[] switchHandle = new RequestHandle[1];
        RequestHandle task;
        switch (buttonView.getId()) {
            case R.id.switchProfile:
                task = ServiceManager.get().setImageAsMain(selectedPhoto.getPhotoId(), new ResponseHandlerInterface<String>() {
                    @Override
                    public void onComplete(Boolean result, String data) {
                        tasks.remove(switchHandle[0]);
                        if (result) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                Utils.showTextCrouton(getActiv(), json.getString("msg"));
                                if (!Utils.isActivityAvalible(getActivity())) {
                                    return;
                                }
                                if ("true".equalsIgnoreCase(json.getString("res"))) {
                                    // The cached profile takes the new picture at once, before the
                                    // reload confirms it.
                                    ProfileModel me = ProfileManager.get().getProfile();
                                    me.setThumb(selectedPhoto.getThumb());
                                    me.setPic(selectedPhoto.getPic());
                                    setUpData();
                                } else {
                                    setSwitches(switchPublic.isChecked(), !isChecked);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            setSwitches(switchPublic.isChecked(), !isChecked);
                        }
                    }
                });
                tasks.add(switchHandle[0] = task);
                break;
            case R.id.switchPublic:
                // isChecked is sent as the photo's new public state.
                task = ServiceManager.get().setImageAsPublic(selectedPhoto.getPhotoId(), isChecked, new ResponseHandlerInterface<String>() {
                    @Override
                    public void onComplete(Boolean result, String data) {
                        tasks.remove(switchHandle[0]);
                        if (result) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                Utils.showTextCrouton(getActiv(), json.getString("msg"));
                                if (!Utils.isActivityAvalible(getActivity())) {
                                    return;
                                }
                                if ("true".equalsIgnoreCase(json.getString("res"))) {
                                    setUpData();
                                } else {
                                    setSwitches(!isChecked, switchProfile.isChecked());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            setSwitches(!isChecked, switchProfile.isChecked());
                        }
                    }
                });
                tasks.add(switchHandle[0] = task);
                break;
        }
    }

    /**
     * Asks for confirmation, then deletes. On res "true" the selection is cleared if it is this
     * exact object, RESULT_OK is set on the host when the main photo was deleted, and the data is
     * reloaded so another photo gets selected.
     */
    final void deleteDialog(final ImageModel photo) {
        new MaterialDialog.Builder(getActiv())
                .content(R.string.really_want_delete)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        final RequestHandle[] deleteHandle = new RequestHandle[1];
                        RequestHandle task = ServiceManager.get().deletePhoto(photo.getPhotoId(), new ResponseHandlerInterface<String>() {
                            @Override
                            public void onComplete(Boolean result, String data) {
                                tasks.remove(deleteHandle[0]);
                                if (result) {
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(data);
                                        Utils.showTextCrouton(getActiv(), json.getString("msg"));
                                        if (!Utils.isActivityAvalible(getActivity())) {
                                            return;
                                        }
                                        if ("true".equalsIgnoreCase(json.getString("res"))) {
                                            // Identity comparison works because setUpData binds
                                            // selectedPhoto to the same objects the adapters hold.
                                            if (selectedPhoto == photo) {
                                                selectedPhoto = null;
                                            }
                                            if (photo.isMain()) {
                                                getActiv().setResult(Activity.RESULT_OK);
                                            }
                                            setUpData();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        tasks.add(deleteHandle[0] = task);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                runCropImage(Utils.getAvatarFile(getActiv()).getPath());
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void uploadPhotosFromGallery(ArrayList<GalleryImage> images) {
        final int[] index = {0};
        final int count = images.size();
        final LinearLayout progressContainer = new LinearLayout(getActiv());
        progressContainer.setOrientation(LinearLayout.VERTICAL);
        final Dialog progressDialog = new MaterialDialog
                .Builder(getActiv())
                .title(R.string.please_wait)
                .customView(progressContainer, true)
                .show();
        // If any image lacks a bitmap, the whole batch is abandoned with an error message and
        // nothing is uploaded.
        for (GalleryImage image : images) {
            if (!image.hasBitmap()) {
                Utils.showTextCrouton(getActivity(), getString(R.string.gallery_error));
                progressDialog.dismiss();
                return;
            }
        }
        for (final GalleryImage image : images) {
            if (image.hasBitmap()) {
                ProgressBar progressBar = new ProgressBar(getActiv(), null, android.R.attr.progressBarStyleHorizontal);
                progressContainer.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(getActiv(), 30)));
                uploadPhoto(index, count, image.getBitmap(), progressBar, progressDialog);
                continue;
            }
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        Bitmap capturePhoto = MediaStore.Images.Media.getBitmap(getActiv().getContentResolver(), image.getUri());
                        Bitmap bitmap = null;
                        if (capturePhoto == null) {
                            return null;
                        }
                        if (capturePhoto.getHeight() > MAX_IMAGE_SIZE || capturePhoto.getWidth() > MAX_IMAGE_SIZE) {
                            bitmap = Bitmap.createScaledBitmap(capturePhoto, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, true);
                        } else {
                            bitmap = capturePhoto;
                        }
                        return bitmap;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        ProgressBar progressBar = new ProgressBar(getActiv(), null, android.R.attr.progressBarStyleHorizontal);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(getActiv(), 30));
                        progressContainer.addView(progressBar, layoutParams);
                        uploadPhoto(index, count, result, progressBar, progressDialog);
                    }
                }
            }.execute();
        }
    }

    /**
     * The one-element array i is shared by the whole batch and increases at the end of each
     * completion, so the completion that sees count - 1 is the last to finish: with count 3 the
     * completions see 0, 1 and 2. Only that last one shows the server message, sets RESULT_OK when
     * needed, dismisses the dialog and reloads; earlier messages are ignored.
     */
    private void uploadPhoto(final int[] i, final int count, Bitmap result, final ProgressBar progressBar, final Dialog dialog) {
        // A maximum of 1 marks that the total size is not known yet.
        progressBar.setMax(1);

        final RequestHandle[] uploadHandle = new RequestHandle[1];
        // The second argument is true only when there is no profile photo and the upload is
        // public, and the same condition sets RESULT_OK on success.
        RequestHandle task = ServiceManager.get().uploadImageNew(result, profilePhoto == null && uploadPublic, uploadPublic, new ResponseHandlerInterface<String>() {
                    @Override
                    public void onComplete(Boolean res, String data) {
                        tasks.remove(uploadHandle[0]);
                        boolean reloaded = false;
                        if (res) {
                            JSONObject json;
                            try {
                                if (i[0] == count - 1) {
                                    json = new JSONObject(data);
                                    Utils.showTextCrouton(getActiv(), json.getString("msg"));
                                    if (!Utils.isActivityAvalible(getActivity())) {
                                        return;
                                    }
                                    if ("true".equalsIgnoreCase(json.getString("res"))) {

                                        if (profilePhoto == null && uploadPublic) {
                                            getActiv().setResult(Activity.RESULT_OK);
                                        }
                                        reloaded = true;
                                        setUpData();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The last completion always dismisses the dialog and reloads, even after
                        // failures, unless the success branch already reloaded.
                        if (i[0] == count - 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (!reloaded && Utils.isActivityAvalible(getActivity())) {
                                setUpData();
                            }
                        }
                        i[0]++;
                    }
                }, new ProgressHandlerInterface() {
                    @Override
                    public void onProgress(int uploaded, int total) {
                        // The first report with a positive total sets the bar's maximum; later
                        // reports move the bar only when their total equals that maximum and
                        // uploaded is positive. With a total of 40000, a report of 20000 fills
                        // half the bar.
                        if (total > 0) {
                            if (progressBar.getMax() == 1) {
                                progressBar.setMax(total);
                            } else {
                                if (total == progressBar.getMax()) {
                                    if (uploaded > 0) {
                                        progressBar.setProgress(uploaded);
                                    }
                                }
                            }
                        }
                    }
                }
        );

        tasks.add(uploadHandle[0] = task);
    }

    /**
     * Both the source path and the crop output path must be non-empty, otherwise a message is
     * shown and nothing is cropped. The crop is square (1:1) and scaled to MAX_IMAGE_SIZE on each
     * side; the result returns through resultOfCrop.
     */
    private void runCropImage(String filePath) {
        final String cropFilePath = Utils.getAvatarPath(getActiv());
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(cropFilePath)) {
            Utils.showTextCrouton(null, getString(R.string.later));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", filePath);
        bundle.putBoolean("scale", true);
        bundle.putInt("aspectX", 1);
        bundle.putInt("aspectY", 1);
        bundle.putInt("outputX", MAX_IMAGE_SIZE);
        bundle.putInt("outputY", MAX_IMAGE_SIZE);
        CropImageFragment.showCrop(bundle, this);
    }

    /**
     * Copies the list first, because completing callbacks remove handles from tasks while this
     * loop runs; the cancels run on a new thread, off the main thread, with cancel(true).
     */
    private void cancelTasks() {
        if (tasks != null && tasks.size() > 0) {
            final ArrayList<RequestHandle> pending = new ArrayList<>(tasks);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (RequestHandle task : pending) {
                        if (task != null) {
                            task.cancel(true);
                        }
                    }

                }
            }).start();


        }
    }

    /**
     * A null bitmap is ignored as well. Unlike the gallery path, a failed upload here does not
     * reload the data.
     */
    @Override
    public void resultOfCrop(boolean isCropped, Bitmap result) {
        // Only a crop result with isCropped set is uploaded. Otherwise nothing happens.
        if (!isCropped) return;
        if (result != null) {
            final RequestHandle[] uploadHandle = new RequestHandle[1];
            RequestHandle task = ServiceManager.get().uploadImageNew(result, profilePhoto == null && uploadPublic, uploadPublic, new ResponseHandlerInterface<String>() {
                @Override
                public void onComplete(Boolean res, String data) {
                    tasks.remove(uploadHandle[0]);
                    if (res) {
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                            Utils.showTextCrouton(getActiv(), json.getString("msg"));
                            if (!Utils.isActivityAvalible(getActivity())) {
                                return;
                            }
                            if ("true".equalsIgnoreCase(json.getString("res"))) {

                                if (profilePhoto == null && uploadPublic) {
                                    getActiv().setResult(Activity.RESULT_OK);
                                }

                                setUpData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            tasks.add(uploadHandle[0] = task);
        }
    }

    /**
     * A cell with photo id "0" is the add-photo placeholder. For a real photo it becomes the
     * selection: the thumbnail's drawable is shown at once until Glide loads the full picture, the
     * other grid's selection is cleared with -1, and the switches follow the photo.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ImageModel photo = (ImageModel) parent.getAdapter().getItem(position);
        if (photo.getPhotoId().equalsIgnoreCase("0")) {
            // Only one public photo may wait for approval, so adding a public photo is refused
            // while one is pending.
            if (photo.isPublic() && hasPendingApprove) {
                new MaterialDialog
                        .Builder(getActivity())
                        .content(R.string.already_have_pending_image)
                        .positiveText(R.string.ok)
                        .show();
            } else {
                // Index 0 is public and 1 is private; both are zero until the slots request
                // succeeds, so the limit dialog appears then too.
                if (rest[photo.isPublic() ? 0 : 1] > 0) {
                    uploadPublic = photo.isPublic();
                    showUploadPhotoDialog();
                } else {
                    new MaterialDialog
                            .Builder(getActivity())
                            .content(R.string.have_reached_limit)
                            .positiveText(R.string.ok)
                            .show();
                }
            }
            return;
        }

        selectedPhoto = photo;

        ImageView thumb = (ImageView) view.findViewById(R.id.thumb_img);
        previewPhoto.setImageDrawable(thumb.getDrawable());

        Glide.with(getContext()).load(selectedPhoto.getPic()).crossFade().into(previewPhoto);

        adapterPrivate.setSelected(photo.isPublic() ? -1 : position);
        adapterPublic.setSelected(photo.isPublic() ? position : -1);
        adapterPublic.notifyDataSetChanged();
        adapterPrivate.notifyDataSetChanged();
        if (previewPhotoLt.getVisibility() == View.GONE) {
            Animations.expand(previewPhotoLt);
        }
        setSwitches(selectedPhoto.isPublic(), selectedPhoto.isMain());
    }

    @Override
    public void onGalleryImagesSelected(Result result, ArrayList<GalleryImage> images) {
        // Only a SEND result starts an upload; any other result is ignored.
        if (result == Result.SEND) {
            uploadPhotosFromGallery(images);
        }
    }

    @Override
    public void onPhotoApproved() {
        // Detaching and attaching rebuilds the view, which runs onCreateView again and so reloads
        // all data.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
}
