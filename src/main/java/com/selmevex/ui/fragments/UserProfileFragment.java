/*
 * Builds a user profile page for another user or for the signed-in user. It shows a large header
 * image, detail fields, a horizontal photo strip, and wink, favorite, like and chat actions. For
 * other users it also shows a locked private-photo section that can be unlocked with tokens.
 * onViewCreated reads the user id and decides isOwnProfile, then calls initViews, then
 * loadProfile. loadProfile takes the profile from GridUsersManager's cache or from the network and
 * passes it to onProfileLoaded, which starts loadPhotos and fills the views through
 * updateProfileInfo. The header goes through loadImage, which skips a URL already requested
 * (picUrl) and blurs locked private photos. Handles of the profile, photo, price and unlock
 * requests are kept in requests so onDestroyView can cancel them. The photo-approval receiver is
 * live only between onResume and onPause and reloads the profile when it fires.
 */
package com.selmevex.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.RequestHandle;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ImageModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UserPhotos;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.PhotoApproveReceiver;
import com.selmevex.ui.activities.ChatActivity;
import com.selmevex.ui.activities.EditMyProfileActivity;
import com.selmevex.ui.activities.UsersProfileActivity;
import com.selmevex.ui.adapters.ThumbsGridAdapter;
import com.selmevex.ui.adapters.ThumbsGridAdapterNew;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.common.BaseFragment;
import com.selmevex.ui.custom.BorderedTextView;
import com.selmevex.ui.custom.ExpandableHeightGridView;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.dialogs.TokensDialog;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Utils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the profile page. It is also the thumbnail strip's click listener, the token
 * dialog's result target, the favorite toggle's checked listener and the photo-approval callback,
 * so each of those events arrives at a method of this class.
 */
public class UserProfileFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, TokensDialog.TokensDialogResult, RecyclerViewClickListener,
        PhotoApproveReceiver.Callbacks {

    public static final String USER_KEY = "user_key";
    /**
     * newInstance stores under USER_POS_KEY the user id that onViewCreated loads and compares with
     * the signed-in user's id. FROM_CHAT_KEY marks a page opened from chat, which hides the chat
     * button.
     */
    public static final String USER_POS_KEY = "user_pos_key";
    public static final String FROM_CHAT_KEY = "from_chat_key";

    /**
     * Fraction of the display height used by initViews when it sizes the header area.
     */
    private static final float IMAGE_SIZE_PROC = 0.7f;

    /**
     * Static, so it is shared by every instance of this fragment and set through setHiRes. When
     * false, updateProfileInfo puts the profile thumbnail straight into the header, with no
     * progress wheel, no blur and no picUrl check.
     */
    private static boolean hi_res = true;
    /**
     * Set by onProfileLoaded and updateProfileInfo. The wink, like, favorite, buy and chat
     * handlers read it, so they are only meaningful after a profile has arrived. initViews keeps
     * the wink, favorite and like areas disabled until then.
     */
    private ProfileModel profile;
    /**
     * Pending network handles, cancelled together by cancelTasks. Some completion handlers remove
     * their own handle, and in those cases the list is changed from inside a reply callback.
     */
    private ArrayList<RequestHandle> requests = new ArrayList<>();
    private ThumbsGridAdapterNew mAdapter;
    /**
     * Pixel size of R.dimen.top_add_size. initViews adds it to the header height.
     */
    private int statusBarSize;
    /**
     * Vote count and summed rating for private photos. loadPhotos copies them, and
     * showBuyPrivatePhotosView turns them into the average shown on the unlock panel.
     */
    private int privateVotes;
    private float privateRating;
    /**
     * The ad view is given by the host and held weakly, so this fragment does not keep it alive.
     * showNativeAd checks that the reference still holds a view before using it.
     */
    private WeakReference<View> nativeAdView;
    /**
     * Built with this fragment as its Callbacks, so an approval broadcast ends in onPhotoApproved.
     */
    private PhotoApproveReceiver photoApproveReceiver = new PhotoApproveReceiver(this);
    private boolean isOwnProfile = false;
    /**
     * Full-size URL last requested for the header. loadImage returns early when asked for the same
     * URL again, and code that must force a reload sets this to null first.
     */
    private String picUrl;

    @BindView(R.id.main_info_layout)
    RelativeLayout mMainInfoLayout;
    @BindView(R.id.top_image)
    ImageView mUserImage;
    @BindView(R.id.tj_user_headline)
    TextView mTjUserHeadline;
    @BindView(R.id.rated_by)
    TextView mRatedBy;
    @BindView(R.id.unlock_price)
    TextView mUnlockPrice;
    @BindView(R.id.text_for_unlock)
    TextView mTextForUnlock;
    @BindView(R.id.tj_user_status)
    ImageView mTjUserStatus;
    @BindView(R.id.tj_user_sex)
    TextView mTjUserSex;
    @BindView(R.id.tj_user_height)
    TextView mTjUserHeight;
    @BindView(R.id.tj_user_looking)
    TextView mTjUserLooking;
    @BindView(R.id.tj_user_seeking)
    TextView mTjUserSeeking;
    @BindView(R.id.tj_user_relationship)
    TextView mTjUserRelationship;
    @BindView(R.id.tj_user_weight)
    TextView mTjUserWeight;
    @BindView(R.id.tj_user_distance)
    BorderedTextView mTjUserDistance;
    @BindView(R.id.tj_user_nickname)
    BorderedTextView mTjUserNickname;
    @BindView(R.id.tj_user_location)
    BorderedTextView mTjUserLocation;
    @BindView(R.id.wink_button)
    ToggleButton mWinkButton;
    @BindView(R.id.winkLt)
    RelativeLayout mWinkLt;
    @BindView(R.id.favLt)
    RelativeLayout mFavLt;
    @BindView(R.id.favorite_button)
    ToggleButton mFavoriteButton;
    @BindView(R.id.likeLt)
    RelativeLayout mLikeLt;
    @BindView(R.id.like_button)
    ToggleButton mLikeButton;
    @BindView(R.id.tj_user_time_icon)
    ImageView mTjUserTimeIcon;
    @BindView(R.id.user_time_tv)
    BorderedTextView mUserTimeTv;
    @BindView(R.id.wei_lt)
    LinearLayout mWeiLt;
    @BindView(R.id.tj_user_age)
    TextView mTjUserAge;
    @BindView(R.id.ageLt)
    LinearLayout mAgeLt;
    @BindView(R.id.looking_lt)
    LinearLayout mLookingLt;
    @BindView(R.id.tj_user_ethnicity)
    TextView mTjUserEthnicity;
    @BindView(R.id.private_image_lt)
    RelativeLayout mPrivateImageLt;
    @BindView(R.id.private_image)
    ImageView mPrivateImage;
    @BindView(R.id.tj_user_about)
    TextView mTjUserAbout;
    @BindView(R.id.main_text_info)
    LinearLayout mMainTextInfo;
    @BindView(R.id.unlock_private_content)
    LinearLayout mUnlockPrivateContent;
    @BindView(R.id.preview_private)
    ExpandableHeightGridView mPreviewPrivate;
    @BindView(R.id.ratingBar)
    RatingBar mRatingBar;
    @BindView(R.id.rating)
    TextView mRating;
    @BindView(R.id.buy_by_tokens)
    LinearLayout mBuyByTokens;
    @BindView(R.id.action_panel)
    LinearLayout mActionPanel;
    @BindView(R.id.rela_lt)
    LinearLayout mRelaLt;
    @BindView(R.id.photo_viewer_fr)
    RelativeLayout mPhotoViewerFr;
    /**
     * Zoomable view in the fragment's own photo viewer. showFullImage uses it only when the host
     * activity does not implement FragmentActions.
     */
    @BindView(R.id.fullsize_img_fr)
    ImageViewTouch mFullsizeImgFr;
    @BindView(R.id.ratingBar_fr)
    RatingBar mRatingBarFr;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.headline_root)
    LinearLayout mHeadlineRoot;
    @BindView(R.id.nativeAdContainer)
    FrameLayout mNativeAdContainer;
    @BindView(R.id.about_root)
    LinearLayout mAboutRoot;
    @BindView(R.id.edit_profile)
    ImageButton mEditProfile;
    @BindView(R.id.root_wei_ethn)
    LinearLayout mRootWeiEthn;
    @BindView(R.id.root_rel_look)
    LinearLayout mRootRelLook;
    @BindView(R.id.edit_panel)
    LinearLayout mEditPanel;
    @BindView(R.id.ethnicity_lt)
    LinearLayout mEthnicityLt;
    @BindView(R.id.progress_wheel)
    ProgressWheel mProgressWheel;
    @BindView(R.id.panel)
    LinearLayout mPanel;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.layout_label_sex)
    LinearLayout mLayoutLabelSex;
    @BindView(R.id.layout_label_seeking)
    LinearLayout mLayoutLabelSeeking;
    @BindView(R.id.layout_label_he)
    LinearLayout mLayoutLabelHe;
    /**
     * Horizontal strip of photo thumbnails, fed by mAdapter. loadPhotos checks it for null to
     * detect a page destroyed before its reply arrived.
     */
    @BindView(R.id.thumbs_grid)
    RecyclerView mThumbsGrid;
    @BindView(R.id.root_photos)
    LinearLayout mRootPhotos;

    /**
     * The user id goes in the arguments under USER_POS_KEY and the chat flag under FROM_CHAT_KEY.
     * For example, newInstance("42", true) opens user 42's page with the chat button hidden.
     */
    public static UserProfileFragment newInstance(@NonNull String key, boolean type) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle arg = new Bundle();
        arg.putString(USER_POS_KEY, key);
        arg.putBoolean(FROM_CHAT_KEY, type);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Layout inflated for this fragment; the bound fields below refer to views inside it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_profile;
    }

    /**
     * isOwnProfile has to be set before initViews, because initViews uses it to choose between the
     * edit panel and the action panel. Profile loading starts only after the views are configured.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument becomes the empty string. That id is still compared and passed to
        // loadProfile.
        String userId = getArguments().getString(USER_POS_KEY, "");
        // The comparison ignores case, so "AB12" and "ab12" count as the same user.
        isOwnProfile = userId.equalsIgnoreCase(ProfileManager.get().getUserId());
        initViews(getArguments().getBoolean(FROM_CHAT_KEY, false));
        // When the profile is already cached, onProfileLoaded runs synchronously inside this call;
        // otherwise it runs when the network reply arrives.
        loadProfile(userId, this::onProfileLoaded);
    }

    /**
     * The receiver is registered here and removed in onPause, so photo approvals are handled only
     * while the page is in the foreground. The native ad is re-attached on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(photoApproveReceiver, photoApproveReceiver.getIntentFilter());
        showNativeAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume. Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        getActivity().unregisterReceiver(photoApproveReceiver);
    }

    /**
     * After the views are released, the spinner is reset and the pending requests are cancelled,
     * so late replies have less to touch.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopProgressWheel();
        cancelTasks();
    }

    /**
     * Sizes the header, sets up the chat button, the panels and the thumbnail strip, and hides the
     * chat button while the page is scrolled. Example header height: statusBarSize 60 and display
     * height 1920 give size = round(60 + 1920 × 0.7) = 1404. With 50 dp equal to 150 px, the
     * header gets 1254 px.
     */
    private void initViews(boolean fromChat) {
        statusBarSize =
                getParentActivity().getResources().getDimensionPixelSize(R.dimen.top_add_size);
        final int screenHeight = Utils.getDisplayHeight(getActivity());
        final int size = Math.round(statusBarSize + screenHeight * IMAGE_SIZE_PROC);
        final int heightStatusBar = Utils.dpToPx(getActivity(), 50);
        final int height = size - heightStatusBar;
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mMainInfoLayout.getLayoutParams();

        params.height = height;
        mMainInfoLayout.setLayoutParams(params);

        mFab.setColorNormalResId(R.color.blue);
        mFab.setColorPressedResId(R.color.blue_pressed);
        // A page opened from a chat never shows the chat button.
        if (fromChat) {
            mFab.setVisibility(View.GONE);
        }

        mEditPanel.setVisibility(View.GONE);
        mActionPanel.setVisibility(View.VISIBLE);

        // The signed-in user's own page gets the edit panel; any other user's page gets wink,
        // favorite and like.
        mEditPanel.setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
        mActionPanel.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mThumbsGrid.setLayoutManager(layoutManager);

        // Thumbnail taps come back through this fragment's onClick(View, int).
        mAdapter = new ThumbsGridAdapterNew(getParentActivity(), 80);
        mAdapter.setRecyclerViewClickListener(this);

        mThumbsGrid.setAdapter(mAdapter);

        // These stay disabled until updateProfileInfo has a profile to act on.
        mWinkLt.setEnabled(false);
        mFavLt.setEnabled(false);
        mLikeLt.setEnabled(false);

        // The chat button is shown only while the scroll offset t is under 10 px, that is near the
        // top. The isVisible checks keep the show and hide animations from restarting on every
        // scroll event. A NullPointerException inside is reported to Crashlytics instead of
        // crashing the page.
        mScrollView.setOnScrollChangedListener((scrollView, l, t, oldl, oldt) -> {
            try {
                if (t < 10) {
                    if (!mFab.isVisible()) mFab.show(true);
                } else {
                    if (mFab.isVisible()) mFab.hide(true);
                }
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        });
    }

    /**
     * Shown while a header image or the private-photo price is loading. Each path that starts it
     * stops it again in a listener or callback.
     */
    private void startProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
    }

    private void stopProgressWheel() {
        if (mProgressWheel == null) {
            return; // the page was destroyed while its image loaded (Glide is not cancelled with it)
        }
        // Resetting the progress to 0 lets the next spin start from an empty wheel.
        mProgressWheel.setInstantProgress(0);
        mProgressWheel.stopSpinning();
        mProgressWheel.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from onDestroyView. Null entries are skipped, and each remaining handle is cancelled
     * with cancel(true). The list itself is not emptied here.
     */
    private void cancelTasks() {
        if (requests != null && requests.size() > 0) {
            // Cancellation runs on a separate thread so the calling thread is not held up by the
            // requests. The loop reads a copy of the list that response handlers modify.
            final ArrayList<RequestHandle> pending = new ArrayList<>(requests);
            new Thread(() -> {
                for (RequestHandle req : pending) {
                    if (req != null) {
                        req.cancel(true);
                    }
                }
            }).start();
        }
    }

    /**
     * If the page is resumed, the ad is attached at once. Otherwise the next onResume attaches it
     * through showNativeAd.
     */
    public void setNativeAd(View ad) {
        nativeAdView = new WeakReference<>(ad);

        if (isResumed())
            showNativeAd();
    }

    /**
     * The ad is first removed from this container, then detached by Utils.removeFromParent from
     * any other parent, and only then added. This lets the same view be shown again after a resume
     * or after moving from another page.
     */
    public void showNativeAd() {
        if (Utils.isWeakReferenceValid(nativeAdView)) {
            mNativeAdContainer.removeView(nativeAdView.get());
            mNativeAdContainer.setVisibility(View.VISIBLE);
            Utils.removeFromParent(nativeAdView.get());
            mNativeAdContainer.addView(nativeAdView.get());
        }
    }

    /**
     * Copies the profile into the detail views and sets the toggle states. It then calls
     * hideEmptyFields, which needs the text set here. context must be a live activity because it
     * is used to resolve drawables.
     */
    private void updateProfileInfo(@NonNull Context context, @NonNull ProfileModel profile) {
        this.profile = profile;

        // With hi-res on, the header goes through loadImage's spinner and de-duplication logic.
        // With it off, the thumbnail is loaded directly.
        if (hi_res) {
            loadImage(profile);
        } else {
            Glide.with(context).load(profile.getThumb()).into(mUserImage);
        }

        // Only the three known online states change the icon. Any other value leaves whatever icon
        // the layout shows.
        switch (this.profile.getOnline()) {
            case Constants.ONLINE: {
                mTjUserStatus.setImageResource(R.drawable.tj_ic_online_green);
                break;
            }
            case Constants.OFFLINE: {
                mTjUserStatus.setImageResource(R.drawable.tj_ic_offline_red);
                break;
            }
            case Constants.IDLE: {
                mTjUserStatus.setImageResource(R.drawable.tj_ic_idle_yellow);
                break;
            }
        }

        mTjUserSex.setText(profile.getGender());
        mTjUserHeight.setText(profile.getHeight());
        mTjUserLooking.setText(profile.getLooking());
        mTjUserSeeking.setText(profile.getSeeking());
        mTjUserRelationship.setText(profile.getRelationship());
        mTjUserAge.setText(String.valueOf(profile.getAge()));
        mTjUserWeight.setText(profile.getWeight());
        mTjUserDistance.setText(profile.getDistance());
        mTjUserNickname.setText(profile.getNickname());
        mTjUserEthnicity.setText(profile.getEthnicity());
        mTjUserHeadline.setText(profile.getHeadLine());
        mTjUserAbout.setText(profile.getBio());
        // The comma appears only when there is a city. City "Paris" and country "France" give
        // "Paris, France"; an empty city gives just "France".
        String citCount = TextUtils.isEmpty(profile.getCity()) ?
                "%1$s%2$s" : "%1$s, %2$s";
        mTjUserLocation.setText(String.format(citCount, profile.getCity(), profile.getCountry()));

        // The action areas become tappable only now that profile holds a user id for the requests.
        mWinkLt.setEnabled(true);
        mFavLt.setEnabled(true);
        mLikeLt.setEnabled(true);

        // A resource id of 0 means there is no time icon, so the view is hidden instead of given
        // an empty drawable.
        if (this.profile.getTimeIconRes() != 0)
            mTjUserTimeIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, profile.getTimeIconRes()));
        else {
            mTjUserTimeIcon.setVisibility(View.GONE);
        }

        // Toggle states from the server are applied with the listener detached, so
        // onCheckedChanged does not send a request for a state the server already has. Only the
        // favorite toggle ends up with a listener that sends requests. onCheckedChanged ignores
        // the like button even when it is attached.
        if (!isOwnProfile) {
            mUserTimeTv.setText(String.format(
                    getString(R.string.user_local_time), profile.getUserTime()));
            mFavoriteButton.setOnCheckedChangeListener(this);
            if (1 == profile.getFavstatus()) {
                mFavoriteButton.setOnCheckedChangeListener(null);
                mFavoriteButton.setChecked(true);
                mFavoriteButton.setOnCheckedChangeListener(this);
            }
            if (1 == profile.getWink()) {
                mWinkButton.setOnCheckedChangeListener(null);
                mWinkButton.setChecked(true);
            }
            if (1 == profile.getLike()) {
                mLikeButton.setOnCheckedChangeListener(null);
                mLikeButton.setChecked(true);
            }
            if (profile.getLike() == 0) {
                mLikeButton.setOnCheckedChangeListener(this);
            }
        } else {
            // On the user's own page, the local time and the chat button are hidden.
            mUserTimeTv.setVisibility(View.INVISIBLE);
            mFab.setVisibility(View.GONE);
        }
        hideEmptyFields();
    }

    /**
     * Hides each detail row and group whose value is empty or equals the localized N/A text. It
     * does nothing when profile is null or when ProfileManager reports isEmptyProfileFields, and
     * in that case every row keeps its current visibility.
     */
    private void hideEmptyFields() {
        String naString = getActivity().getString(R.string.NA);
        if (profile != null && !ProfileManager.get().isEmptyProfileFields()) {
            mHeadlineRoot.setVisibility(
                    isValidField(profile.getHeadLine(), naString) ? View.VISIBLE : View.GONE);
            mEthnicityLt.setVisibility(
                    isValidField(profile.getEthnicity(), naString) ? View.VISIBLE : View.GONE);
            mLookingLt.setVisibility(
                    isValidField(profile.getLooking(), naString) ? View.VISIBLE : View.GONE);
            // Age is shown only with a valid date of birth and an age other than 18. A profile
            // with age 18 never shows the age row.
            mAgeLt.setVisibility(
                    isValidField(profile.getDob(), naString) && profile.getAge() != 18 ?
                            View.VISIBLE : View.GONE);

            mLayoutLabelSex.setVisibility(
                    isValidField(profile.getGender(), naString) ? View.VISIBLE : View.GONE);
            mLayoutLabelSeeking.setVisibility(
                    isValidField(profile.getSeeking(), naString) ? View.VISIBLE : View.GONE);
            mLayoutLabelHe.setVisibility(
                    isValidField(profile.getHeight(), naString) ? View.VISIBLE : View.GONE);
            mWeiLt.setVisibility(
                    isValidField(profile.getWeight(), naString) ? View.VISIBLE : View.GONE);

            // A grouping row is hidden only when both rows inside it are hidden. For example, a
            // missing weight with a valid ethnicity keeps the row.
            mRootWeiEthn.setVisibility(!isValidField(profile.getWeight(), naString) &&
                    !isValidField(profile.getEthnicity(), naString) ? View.GONE : View.VISIBLE);

            mHeadlineRoot.setVisibility(
                    isValidField(profile.getHeadLine(), naString) ? View.VISIBLE : View.GONE);
            mRelaLt.setVisibility(
                    isValidField(profile.getRelationship(), naString) ? View.VISIBLE : View.GONE);

            mRootRelLook.setVisibility(!isValidField(profile.getRelationship(), naString) &&
                    !isValidField(profile.getLooking(), naString) ? View.GONE : View.VISIBLE);
            mAboutRoot.setVisibility(
                    isValidField(profile.getBio(), naString) ? View.VISIBLE : View.GONE);

            mUserTimeTv.setVisibility(
                    isValidField(profile.getUserTime(), naString) ? View.VISIBLE : View.GONE);

            mTjUserLocation.setVisibility(
                    !isValidField(profile.getCity(), naString) &&
                            !isValidField(profile.getCountry(), naString) ? View.GONE : View.VISIBLE);

            // Distance is shown only when the profile allows it, the text is not empty and it does
            // not contain "NAN". A "Km" or "Mi" suffix is then removed to test for zero. "12Km"
            // becomes "12" and is shown, while "0Mi" becomes "0" and is hidden. "0.0Km" becomes
            // "0.0", which does not equal "0", so it is shown.
            String distance = profile.getDistance();
            if (profile.isShow_dis() && !TextUtils.isEmpty(distance) && !distance.contains("NAN")) {
                if (distance.contains("Km")) {
                    distance = distance.replace("Km", "");
                } else if (distance.contains("Mi")) {
                    distance = distance.replace("Mi", "");
                }
                if ("0".equalsIgnoreCase(distance)) {
                    mTjUserDistance.setVisibility(View.GONE);
                } else {
                    mTjUserDistance.setVisibility(View.VISIBLE);
                }
            } else {
                mTjUserDistance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for non-empty text that is not exactly value. With value "N/A", "Tall" is valid, while
     * "" and "N/A" are not. The comparison is case-sensitive.
     */
    private boolean isValidField(String field, String value) {
        return !TextUtils.isEmpty(field) && !field.equals(value);
    }

    /**
     * Throws ClassCastException if the host activity is not a BaseActivity. Several methods here
     * depend on that.
     */
    private BaseActivity getParentActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Opens a drawable full screen. A host that implements FragmentActions shows it itself.
     * Otherwise the fragment's own viewer fades in, and a single tap or the back key closes it and
     * then calls listener. In that fallback, listener must not be null. The closing handlers clear
     * themselves first, so one tap or key press closes the viewer only once.
     */
    public void showFullImage(final Drawable drawable, final ImageModel model,
            final ImageViewTouch.OnImageViewTouchSingleTapListener listener) {
        try {
            ((FragmentActions) getParentActivity()).showImage(drawable, model, listener);
        } catch (ClassCastException ex) {
            // The host activity can't show images itself, so use the built-in viewer
            if (model != null && !model.isPublic()) {
                mRatingBarFr.setRating(0);
                mRatingBarFr.setVisibility(View.VISIBLE);
                mRatingBarFr.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                    // Only ratings set by the user send a request, so setRating(0) above does not
                    // rate the photo. A rating of 4 stars is sent as "4.0", and on success the
                    // reply's "msg" text is shown.
                    if (fromUser) {
                        ServiceManager.get().ratePhoto(String.valueOf(rating), model.getPhotoId(),
                                (isSuccess, responseData) -> {
                                    if (isSuccess) {
                                        try {
                                            JSONObject object = new JSONObject(responseData);
                                            Utils.showTextCrouton(getParentActivity(),
                                                    object.getString("msg"));
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
            }

            Animations.fadeIn(mPhotoViewerFr);
            mFullsizeImgFr.setImageDrawable(drawable);
            mFullsizeImgFr.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            mFullsizeImgFr.setSingleTapListener(() -> {
                mFullsizeImgFr.setSingleTapListener(null);
                Animations.fadeOut(mPhotoViewerFr);
                mFullsizeImgFr.setOnKeyListener(null);
                listener.onSingleTapConfirmed();
            });
            // The view has to be focusable and hold focus before it receives key events, so
            // without these calls the back key would not close the viewer.
            mFullsizeImgFr.setFocusableInTouchMode(true);
            mFullsizeImgFr.requestFocus();
            mFullsizeImgFr.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mFullsizeImgFr.setSingleTapListener(null);
                    Animations.fadeOut(mPhotoViewerFr);
                    mFullsizeImgFr.setOnKeyListener(null);
                    listener.onSingleTapConfirmed();
                    return true;
                }
                return false;
            });
        }

        // Asks the runtime to collect garbage after a large drawable has been handed to a viewer;
        // the runtime may ignore the request.
        System.gc();
    }

    /**
     * The inherited menu is still created, but each of its items is hidden on this page.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Returns true when the signed-in user's profile is complete enough, or when the warning has
     * been turned off. It shows a warning and returns false when looking or seeking is "na" and
     * the SHOW_WARNING preference is false. Ticking the box stores true in SHOW_WARNING, which
     * skips the warning on later calls.
     */
    private boolean isUserFillProfile() {
        ProfileModel model = ProfileManager.get().getProfile();

        boolean show = Preferences.get(getParentActivity())
                .boolValue(Preferences.Key.SHOW_WARNING);

        if (!show &&
                ("na".equals(model.getLooking()) || "na".equals(model.getSeeking()))) {
            final View layout =
                    getParentActivity().getLayoutInflater()
                            .inflate(R.layout.custom_crouton_layout_mismatch, null);
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_not_show);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> Preferences.put(
                    getParentActivity()).boolValue(Preferences.Key.SHOW_WARNING, isChecked));

            final TextView title = (TextView) layout.findViewById(R.id.textView1);
            final TextView title2 = (TextView) layout.findViewById(R.id.textView2);
            TextView tv_ok = (TextView) layout.findViewById(R.id.textView_ok);
            TextView tv_cancel = (TextView) layout.findViewById(R.id.textView_cancel);
            tv_ok.setText(R.string.yes);
            tv_cancel.setText(R.string.no);

            // The warning stays for 300000 ms, five minutes, unless the user answers or taps it.
            Configuration config = new Configuration.Builder().setDuration(300000).build();
            final Crouton crouton =
                    Crouton.make(getParentActivity(), layout).setConfiguration(config);

            // Both answers re-enable the chat button and close the warning. Yes opens the profile
            // editor, and No goes on to the chat.
            tv_ok.setOnClickListener(v -> {
                mFab.setEnabled(true);
                startActivity(new Intent(getParentActivity(), EditMyProfileActivity.class));
                crouton.cancel();
            });

            tv_cancel.setOnClickListener(v -> {
                mFab.setEnabled(true);
                startChatActivity();
                crouton.cancel();
            });

            layout.setOnClickListener(v -> {
                if (crouton != null) {
                    Crouton.hide(crouton);
                }
                mFab.setEnabled(true);
            });

            title2.setText(Html.fromHtml(String.format(getActivity().getString(R.string.crouton_warn_title),
                    getActivity().getString(R.string.profile_not_completed))));
            title.setText(R.string.profile_not_completed_message);

            // Other croutons are cleared first so that only this warning is on screen. The chat
            // button stays disabled until the user answers or dismisses it.
            Crouton.cancelAllCroutons();
            mFab.setEnabled(false);
            crouton.show();
            return false;
        }
        return true;
    }

    /**
     * Gives the back control the same behavior as the system back key.
     */
    @OnClick(R.id.backButton)
    public void onBackButtonClicked() {
        getActivity().onBackPressed();
    }

    /**
     * Asks the server to unlock this user's private photos. A wait dialog stays up until the reply
     * arrives. The handle is stored in a one-element array so the anonymous handler can remove its
     * own handle from requests. If the reply asks for a purchase, a token dialog opens. Otherwise
     * the photos are unlocked in place.
     */
    @OnClick(R.id.buy_by_tokens)
    void onBuyTokensButtonClicked(@NonNull View view) {
        Dialog waitDialog = SharedDialogs.showWaitDialog(getActivity());
        final RequestHandle[] handle = new RequestHandle[1];
        requests
                .add(handle[0] = ServiceManager.get().unlockPrivatePhotos(profile.getUserid(),
                        new ResponseHandlerInterface<String>() {
                            @Override
                            public void onComplete(Boolean isSuccess, String responseData) {
                                requests.remove(handle[0]);
                                // The dialog is dismissed on every reply, including failures,
                                // which show nothing else.
                                waitDialog.dismiss();
                                if (isSuccess) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        if (jsonObject.has("show_purchase") &&
                                                jsonObject.getBoolean("show_purchase")) {
                                            new TokensDialog.Builder(getParentActivity()).setTitle(
                                                    getString(R.string.get_tokens)).setDescr(
                                                    jsonObject.getString("purchase_msg"))
                                                    .setShowPlusVersion(true).setButton2(
                                                    getString(R.string.view_other_packages)).setItemId(
                                                    "tj_tokens_500").show();
                                        } else {
                                            // The blurred private photo was requested with this
                                            // same full-size URL, so picUrl has to be cleared or
                                            // loadImage would skip the sharp load. This path
                                            // assumes there is at least one private photo, because
                                            // get(0) throws on an empty list.
                                            picUrl = null;
                                            profile.getUserPhotos().setIsPrivateUnlocked(true);
                                            loadImage(profile.getUserPhotos().getPrivatePhotos().get(0));
                                            mMainTextInfo.setVisibility(View.VISIBLE);
                                            mUnlockPrivateContent.setVisibility(View.GONE);
                                            mAdapter.setMarkPrivate(true);
                                            mAdapter.setItems(profile.getUserPhotos().getImages());
                                            mPrivateImageLt.setVisibility(View.GONE);
                                            Utils.showTextCrouton(getActivity(),
                                                    jsonObject.getString("purchase_msg"));
                                        }
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                }
                            }
                        }));
    }

    /**
     * Tapping the blurred private tile shows the first private photo (still blurred while locked),
     * clears the strip selection with -1, and opens the unlock panel. The tap is ignored while
     * that panel is already open or when there is no private-photo list.
     */
    @OnClick(R.id.private_image)
    void onPrivateImageClicked(@NonNull View view) {
        if (mUnlockPrivateContent.getVisibility() == View.VISIBLE) return;

        if (profile == null || profile.getUserPhotos() == null ||
                profile.getUserPhotos().getPrivatePhotos() == null) {
            return;
        }
        loadImage(profile.getUserPhotos().getPrivatePhotos().get(0));
        mAdapter.setSelected(-1);
        mAdapter.reloadData();
        showBuyPrivatePhotosView();
    }

    /**
     * The editor's result arrives in onActivityResult, which reloads the profile on RESULT_OK.
     */
    @OnClick({ R.id.edit_profile })
    void onEditProfileButtonClicked(@NonNull View view) {
        startActivityForResult(new Intent(getActivity(), EditMyProfileActivity.class),
                EditMyProfileActivity.REQUEST_CODE);
    }

    /**
     * Opens the header image full screen only when a strip item is selected and its index is
     * inside the adapter. The model passed along decides whether the built-in viewer shows a
     * rating bar. Closing the viewer does nothing more, because the listener is empty.
     */
    @OnClick(R.id.top_image)
    void onUserImageClicked(@NonNull View view) {
        if (mAdapter == null || mAdapter.getSelected() == -1 ||
                mAdapter.getSelected() >= mAdapter.getItemCount()) {
            return;
        }
        ImageModel model = (mAdapter.getSelected() != -1 && mAdapter != null) ?
                mAdapter.getItem(mAdapter.getSelected()) : null;
        showFullImage(mUserImage.getDrawable(), model, () -> {});
    }

    /**
     * A wink is sent at most once per toggle state. If already checked, the tap only shows the
     * "winked" message. Otherwise it needs the signed-in user's profile with a nickname; without
     * one the tap does nothing.
     */
    @OnClick(R.id.winkLt)
    void onWinkClicked(@NonNull View view) {
        final ProfileModel myProfile = ProfileManager.get().getProfile();

        if (mWinkButton.isChecked()) {
            Utils.showTextCrouton(getParentActivity(),
                    view.getContext().getString(R.string.winked));
        } else if (myProfile != null && !TextUtils.isEmpty(myProfile.getNickname())) {
            // The toggle is checked before the request so the tap gets immediate feedback. If
            // Utils.requestFailed reports a failure, the toggle is flipped back with the listener
            // detached.
            mWinkButton.setChecked(true);

            ServiceManager.get()
                    .winkUser(profile.getUserid(), (isSuccess, responseData) -> {
                        if (Utils.requestFailed(isSuccess, responseData, "msg")) {
                            mWinkButton.setOnCheckedChangeListener(null);
                            mWinkButton.setChecked(!mWinkButton.isChecked());
                            mWinkButton.setOnCheckedChangeListener(this);
                        } else {
                            String text = String.format(view.getContext()
                                    .getString(R.string.wink), myProfile.getNickname());

                            mWinkButton.setChecked(true);
                            // The grid manager is updated and the completion message shown only
                            // when the chat action message is sent successfully.
                            if (ChatManager.get().sendActionMessage(profile.getUserid(), text)) {
                                GridUsersManager.getInstance()
                                        .wink(profile.getUserid());
                                Utils.showCompletionMessage(getParentActivity(), isSuccess,
                                        responseData, "msg");
                            }
                        }
                    });
        }
    }

    /**
     * Only flips the toggle. The request is sent by onCheckedChanged, which is attached only on
     * other users' pages, so on the user's own page the flip sends nothing.
     */
    @OnClick(R.id.favLt)
    void onFavoriteButtonClicked(@NonNull View view) {
        mFavoriteButton.setChecked(!mFavoriteButton.isChecked());
    }

    /**
     * Works like onWinkClicked: a checked toggle only shows a message, and an unchecked one is
     * checked at once, the like request is sent, and the toggle is reverted if the request fails.
     */
    @OnClick(R.id.likeLt)
    void onLikeClicked(@NonNull View view) {
        final ProfileModel myProfile = ProfileManager.get()
                .getProfile();
        if (mLikeButton.isChecked()) {
            Utils.showTextCrouton(getParentActivity(), view.getContext()
                    .getString(R.string.only_like));
        } else if (myProfile != null && !TextUtils.isEmpty(myProfile.getNickname())) {
            mLikeButton.setChecked(true);

            ServiceManager.get().like(profile.getUserid(), (isSuccess, responseData) -> {
                if (Utils.requestFailed(isSuccess, responseData, "msg")) {
                    mLikeButton.setOnCheckedChangeListener(null);
                    mLikeButton.setChecked(!mLikeButton.isChecked());
                    mLikeButton.setOnCheckedChangeListener(this);
                } else {
                    String text = String.format(view.getContext()
                            .getString(R.string.like), myProfile.getNickname());

                    mLikeButton.setChecked(true);
                    if (ChatManager.get().sendActionMessage(profile.getUserid(), text)) {
                        GridUsersManager.getInstance().like(profile.getUserid());
                        Utils.showCompletionMessage(getParentActivity(), isSuccess, responseData,
                                "msg");
                    }
                }
            });
        }
    }

    /**
     * Before a profile has loaded, the chat button does nothing.
     */
    @OnClick(R.id.fab)
    void onChatButtonClicked(@NonNull View view) {
        if (profile != null) {
            startChatActivity();
        }
    }

    /**
     * Acts only for the favorite toggle and sends its new state to the server. On failure the
     * toggle is reverted with the listener detached, so the revert does not send a second request.
     * Adding a favorite also sends a chat action message and updates the grid manager only if that
     * message is sent. Removing one updates the grid manager directly.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.favorite_button) {
            ServiceManager.get().makeFavourite(profile.getUserid(), isChecked,
                    (isSuccess, responseData) -> {
                        if (Utils.requestFailed(isSuccess, responseData, "msg")) {
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!isChecked);
                            buttonView.setOnCheckedChangeListener(this);
                        } else {
                            if (isChecked) {
                                final ProfileModel myProfile =
                                        ProfileManager.get().getProfile();
                                // Uses the application context, so the text can still be built if
                                // the page has lost its activity when the reply comes.
                                final String text = String.format(TJApp.getContext()
                                        .getString(R.string.fav), myProfile.getNickname());

                                if (ChatManager.get().sendActionMessage(profile.getUserid(), text)) {
                                    GridUsersManager.getInstance()
                                            .addToFavorite(profile.getUserid());
                                    Utils.showCompletionMessage(getParentActivity(), isSuccess,
                                            responseData, "msg");
                                }
                            } else {
                                GridUsersManager.getInstance()
                                        .removeFromFavorite(profile.getUserid());
                                Utils.showCompletionMessage(getParentActivity(), isSuccess, responseData,
                                        "msg");
                            }
                        }
                    });
        }
    }

    /**
     * A successful edit reloads the profile. loadProfile tries GridUsersManager's cache first, so
     * a cached profile is reused instead of fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (EditMyProfileActivity.REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            loadProfile(profile.getUserid(), this::onProfileLoaded);
        }
    }

    /**
     * A failed or cancelled token purchase changes nothing. After a success the unlock is
     * requested again, and the page changes only when the reply has "purchase_result" true. A
     * missing key throws JSONException, which is caught and leaves the page as it is.
     */
    @Override
    public void onTokensResult(int requestCode, boolean isSuccess, Bundle data) {
        if (isSuccess) {
            final RequestHandle[] handle = new RequestHandle[1];
            requests
                    .add(handle[0] = ServiceManager.get().unlockPrivatePhotos(profile.getUserid(),
                            new ResponseHandlerInterface<String>() {
                                @Override
                                public void onComplete(Boolean isSuccess, String responseData) {
                                    requests.remove(handle[0]);
                                    if (isSuccess) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseData);
                                            if (jsonObject.getBoolean("purchase_result")) {
                                                profile.getUserPhotos().setIsPrivateUnlocked(true);
                                                // The dialog was opened from the unlock panel, where
                                                // no grid item is selected: as in the in-place unlock,
                                                // the private photo shown blurred is loaded again, now
                                                // sharp (picUrl cleared so the call is not skipped),
                                                // and the strip gets the private photos.
                                                picUrl = null;
                                                loadImage(profile.getUserPhotos().getPrivatePhotos().get(0));
                                                mMainTextInfo.setVisibility(View.VISIBLE);
                                                mUnlockPrivateContent.setVisibility(View.GONE);
                                                mAdapter.setMarkPrivate(true);
                                                mAdapter.setItems(profile.getUserPhotos().getImages());
                                                mAdapter.reloadData();
                                                mPrivateImageLt.setVisibility(View.GONE);
                                                Utils.showTextCrouton(getParentActivity(),
                                                        jsonObject.getString("purchase_msg"));
                                            }
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }
                                }
                            }));
        }
    }

    /**
     * A thumbnail tap selects that item and shows it in the header, blurred if it is a locked
     * private photo, and closes the unlock panel. Tapping the item that is already selected does
     * nothing.
     */
    @Override
    public void onClick(View view, int position) {
        if (mAdapter.getSelected() == position) return;
        mAdapter.setSelected(position);
        mAdapter.reloadData();
        loadImage(mAdapter.getItem(position));
        mMainTextInfo.setVisibility(View.VISIBLE);
        mUnlockPrivateContent.setVisibility(View.GONE);
    }

    /**
     * Host activities that implement this show full-size images themselves. showFullImage uses the
     * built-in viewer for hosts that do not.
     */
    public interface FragmentActions {

        void showImage(Drawable drawable, ImageModel model,
                ImageViewTouch.OnImageViewTouchSingleTapListener listener);
    }

    /**
     * The chat is started from the parent activity, so its result goes to the activity's
     * onActivityResult under UsersProfileActivity.REQUEST_CODE and not to this fragment. The
     * nickname and thumbnail extras let the chat screen show the user before loading anything.
     */
    private void startChatActivity() {
        final Intent intent = new Intent(getParentActivity(), ChatActivity.class);
        intent.putExtra(ServiceManager.KEY_USER_ID, profile.getUserid());

        if (profile != null) {
            intent.putExtra(ChatActivity.EXTRA_NICKNAME, profile.getNickname());
            intent.putExtra(Constants.KEY_USER_PIC, profile.getThumb());
        }
        getParentActivity()
                .startActivityForResult(intent, UsersProfileActivity.REQUEST_CODE);
    }

    /**
     * Runs only while resumed, because the receiver is registered only then. It reloads the
     * profile so newly approved photos appear.
     */
    @Override
    public void onPhotoApproved() {
        loadProfile(profile.getUserid(), this::onProfileLoaded);
    }

    /**
     * Called by loadProfile with the loaded profile. It is not called when loading fails.
     */
    private interface LoadProfileCallback {

        void onProfileLoaded(@NonNull ProfileModel profile);
    }

    /**
     * The profile is stored even when the views are not updated. If the activity is gone or
     * destroyed, or the profile has no picture, neither the photo strip nor the details are
     * loaded.
     */
    private void onProfileLoaded(@NonNull ProfileModel profile) {
        this.profile = profile;
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.isDestroyed() || profile.getPic() == null) return;

        loadPhotos(profile.getUserid());
        updateProfileInfo(activity, profile);
    }

    /**
     * Another user's private photo keeps its real visibility, so loadImage can blur it while
     * locked. On the user's own page, and for public photos, the photo is loaded as public. A null
     * model is ignored.
     */
    public void loadImage(ImageModel model) {
        if (model == null) return;

        if (!model.isPublic() && !isOwnProfile) {
            loadImage(model.getThumb(), model.getPic(), model.isPublic());
        } else {
            loadImage(model.getThumb(), model.getPic(), true);
        }
    }

    /**
     * A profile's own picture is always treated as public, so it is never blurred.
     */
    public void loadImage(ProfileModel model) {
        loadImage(model.getThumb(), model.getPic(), true);
    }

    /**
     * Puts one image into the header, with the spinner running until Glide reports success or
     * failure. Returns early when pic equals the URL last requested, ignoring case. picUrl is
     * recorded before the request, so a later call with the same pic is skipped whether or not
     * this load succeeded.
     */
    private void loadImage(String thumb, String pic, boolean isPublic) {
        if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(pic) &&
                pic.equalsIgnoreCase(picUrl)) return;
        picUrl = pic;

        startProgressWheel();
        String imgUrl = thumb;
        boolean blur = false;

        // Locked private photos are shown as a blurred thumbnail
        if (!TextUtils.isEmpty(pic) &&
                (isPublic || profile == null || profile.getUserPhotos().isPrivateUnlocked())) {
            imgUrl = pic;
            blur = false;
        } else if (!isPublic && profile != null &&
                !profile.getUserPhotos().isPrivateUnlocked()) {
            imgUrl = thumb;
            blur = true;
        }

        if (blur) {
            // Glide is given the application context, so this request does not follow the
            // fragment's lifecycle. That is why stopProgressWheel checks for a destroyed view.
            // Both listeners return false, so Glide still places the image or the error drawable.
            Glide.with(TJApp.getContext()).load(imgUrl).priority(Priority.HIGH)
                    .placeholder(R.drawable.tj_default_profile_img)
                    .error(R.drawable.tj_default_profile_img)
                    .bitmapTransform(new BlurTransformation(mUserImage.getContext(), 30))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                Target<GlideDrawable> target, boolean isFirstResource) {
                            stopProgressWheel();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache,
                                boolean isFirstResource) {
                            stopProgressWheel();
                            return false;
                        }
                    }).into(mUserImage);
        } else {
            // A failed sharp load shows the no-photo image, while a failed blurred load keeps the
            // default profile image.
            Glide.with(TJApp.getContext()).load(imgUrl).priority(Priority.HIGH)
                    .placeholder(R.drawable.tj_default_profile_img)
                    .error(R.drawable.no_profile_photo)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                Target<GlideDrawable> target, boolean isFirstResource) {
                            stopProgressWheel();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache,
                                boolean isFirstResource) {
                            stopProgressWheel();
                            return false;
                        }
                    }).into(mUserImage);
        }
    }

    /**
     * Shows the unlock panel with a preview of up to three private photos, their count, the rating
     * and the price from the server. The main info is made invisible rather than removed, so it
     * keeps its space. Nothing more is shown unless the reply parses and "res" is true.
     */
    private void showBuyPrivatePhotosView() {
        mUnlockPrivateContent.setVisibility(View.VISIBLE);
        mMainTextInfo.setVisibility(View.INVISIBLE);

        startProgressWheel();

        requests.add(ServiceManager.get().getPrivatePhotoPrice(profile.getUserid(),
                (isSuccess, responseData) -> {
                    stopProgressWheel();
                    if (isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            if (jsonObject.getBoolean("res")) {
                                int price = jsonObject.getInt("price");
                                final ArrayList<ImageModel> prevPriavteImages =
                                        new ArrayList<>();
                                // Only the first three private photos are previewed: six photos
                                // give three tiles, and two give two.
                                if (profile.getUserPhotos().getPrivatePhotos().size() > 3) {
                                    int counter = 0;
                                    for (ImageModel privateImg : profile.getUserPhotos()
                                            .getPrivatePhotos()) {
                                        if (counter >= 3) break;
                                        prevPriavteImages.add(privateImg);
                                        counter++;
                                    }
                                } else {
                                    prevPriavteImages
                                            .addAll(profile.getUserPhotos().getPrivatePhotos());
                                }
                                mPreviewPrivate.setAdapter(
                                        new ThumbsGridAdapter(getParentActivity(),
                                                prevPriavteImages, 70));

                                mTextForUnlock.setText(String.format(getString(R.string.user_has_private_photos),
                                        profile.getNickname(),
                                        profile.getUserPhotos().getPrivatePhotos().size()));
                                // The stars show the summed rating divided by the number of
                                // private photos, rounded. For example, 14 over 4 photos is 3.5,
                                // shown as 4 stars. With no votes, the text says there is no
                                // rating yet and the bar and vote count are hidden.
                                if (privateVotes > 0) {
                                    mRating.setText(getString(R.string.rating_));
                                    mRatingBar.setRating(Math.round(privateRating /
                                            profile.getUserPhotos().getPrivatePhotos().size()));
                                    mRatedBy.setText(String.format(getString(R.string.rated_by_users),
                                            privateVotes));
                                } else {
                                    mRating.setText(getString(R.string.rating_) + " " +
                                            getString(R.string.no_rating_yet));
                                    mRatingBar.setVisibility(View.GONE);
                                    mRatedBy.setVisibility(View.GONE);
                                }

                                mBuyByTokens.setVisibility(View.VISIBLE);
                                mUnlockPrice.setText(String.valueOf(price));
                            }
                        } catch (JSONException je) { je.printStackTrace(); }
                    }
                }));
    }

    /**
     * Reports a view of userId to the server. The null handler means the reply is not handled.
     */
    public void updateUserViewCount(@NonNull String userId) {
        ServiceManager.get().updateViewCount(userId, null);
    }

    /**
     * Uses GridUsersManager's cached profile when it has one, and calls the callback at once.
     * Otherwise it fetches the profile and passes only the first result on. A failed or empty
     * reply never reaches the callback, so the page stays as initViews left it.
     */
    private void loadProfile(@NonNull String userId, @NonNull LoadProfileCallback callback) {
        ProfileModel profile = GridUsersManager.getInstance().getUserProfile(userId);
        if (profile == null) {
            RequestHandle handle = ServiceManager.get().getProfiles(userId,
                    (isSuccess, responseData) -> {
                        if (isSuccess && !responseData.isEmpty()) {
                            callback.onProfileLoaded(responseData.get(0));
                        }
                    });
            requests.add(handle);
        } else {
            callback.onProfileLoaded(profile);
        }
    }

    /**
     * Fills the photo strip and the locked private tile once the photo request completes.
     * responseData is not read here; the strip is built from profile.getUserPhotos(), and the
     * reply's success flag decides whether that is attempted. Any exception in that block leaves
     * hide true, so the photo section collapses.
     */
    private void loadPhotos(String userId) {
        final RequestHandle[] handle = new RequestHandle[1];
        requests.add(handle[0] = ServiceManager.get().getUserPhotos(userId,
                new ResponseHandlerInterface<UserPhotos>() {
                    @Override
                    public void onComplete(Boolean isSuccess, UserPhotos responseData) {
                        requests.remove(handle[0]);
                        if (mThumbsGrid == null) {
                            return; // the page was destroyed while the reply was read
                        }
                        boolean hide = true;
                        if (isSuccess) {
                            try {
                                final UserPhotos photos = profile.getUserPhotos();
                                privateVotes = photos.getPrivateVotes();
                                privateRating = photos.getPrivateRating();

                                if (photos != null && photos.getImages().size() > 0) {
                                    // For another user's locked profile, the strip holds only
                                    // public photos. The first private photo appears blurred in
                                    // the separate tile that opens the unlock panel.
                                    if (!isOwnProfile &&
                                            !profile.getUserPhotos().isPrivateUnlocked()) {
                                        mAdapter.setItems(photos.getPublicPhotos());
                                        if (photos.getPrivatePhotos().size() > 0) {
                                            Glide.with(getContext())
                                                    .load(photos.getPrivatePhotos().get(0).getThumb())
                                                    .placeholder(R.drawable.tj_default_profile_img)
                                                    .error(R.drawable.tj_default_profile_img)
                                                    .bitmapTransform(new BlurTransformation(getActivity(), 30))
                                                    .crossFade()
                                                    .into(mPrivateImage);
                                            mPrivateImageLt.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        mAdapter.setItems(photos.getImages());
                                        mPrivateImageLt.setVisibility(View.GONE);
                                    }
                                    // The main photo index becomes the initial selection, which
                                    // onUserImageClicked needs before it opens the header full
                                    // screen.
                                    mAdapter.setSelected(photos.getMainPhoto());
                                    mAdapter.setMarkPrivate(profile.getUserPhotos().isPrivateUnlocked());
                                    if (isOwnProfile) {
                                        mAdapter.setUserPhoto(true);
                                    }
                                    hide = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With no photos, or after a failed request or an exception, the photo
                        // section collapses with an animation. Otherwise the strip is made
                        // visible.
                        if (hide) {
                            if (mRootPhotos != null) {
                                Animations.collapse(mRootPhotos);
                            }
                        } else {
                            mThumbsGrid.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    /**
     * Changes the header loading mode for every instance of this fragment, from the next
     * updateProfileInfo onward.
     */
    public static void setHiRes(boolean hiRes) {
        hi_res = hiRes;
    }
}
