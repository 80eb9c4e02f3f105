/*
 * Looks up the views of a user-profile layout, stores them in fields of a UserProfileFragment, and
 * routes nine of them to the fragment's click handlers. The constructor walks the given root view
 * once, by id, and fails with an exception naming the field or method as soon as an id is missing
 * or has the wrong type. The views that get a listener are also kept here, so that unbind can
 * detach their listeners later. unbind then nulls every field it set and detaches those listeners.
 * It works only once, because it clears the target reference that marks the binding as live.
 */
package com.selmevex.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.ui.custom.BorderedTextView;
import com.selmevex.ui.custom.ExpandableHeightGridView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Implementing Unbinder lets a caller that holds only that interface release the bindings without
 * knowing this class or the fragment type.
 */
public class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null here is the only sign that the bindings were
   * already cleared.
   */
  private UserProfileFragment target;

  /**
   * These nine fields keep the views that received click listeners, so unbind can reach them.
   * button_back is among them even though the fragment has no field for it.
   */
  private View topImageView;
  private View winkLtView;
  private View favLtView;
  private View likeLtView;
  private View editProfileView;
  private View buyByTokensView;
  private View privateImageLtView;
  private View fabView;
  private View buttonBackView;

  /**
   * The constructor must run on the UI thread and expects a fully inflated hierarchy under source.
   * If a lookup throws partway through, the fields assigned before it stay set and no Unbinder is
   * returned to clear them.
   */
  @UiThread
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    // One local is reused for each view that needs both a fragment field and a listener. The local
    // is then copied into the matching private field.
    View view;
    // The description string is used only to build the error message when the id is missing or the
    // cast fails. It has no effect on a successful lookup.
    view = Utils.findRequiredView(source, R.id.top_image, "field 'mUserImage' and method 'onUserImageClicked'");
    // castView checks that the found view is an ImageView and reports the field name on a
    // mismatch.
    target.mUserImage = Utils.castView(view, R.id.top_image, "field 'mUserImage'", ImageView.class);
    topImageView = view;
    // Rapid clicks are dropped by ButterKnife's debouncing listener: after one click, it ignores
    // clicks on this and every other debounced view until the re-enable it posts to the main
    // thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through unchanged, so the handler receives the same instance
        // as mUserImage.
        target.onUserImageClicked(v);
      }
    });
    // For views without a handler, the lookup and the type check happen in one call, and no
    // private reference is kept here. unbind therefore only nulls the fragment field for these.
    target.mTjUserNickname = Utils.findRequiredViewAsType(source, R.id.tj_user_nickname, "field 'mTjUserNickname'", BorderedTextView.class);
    target.mTjUserDistance = Utils.findRequiredViewAsType(source, R.id.tj_user_distance, "field 'mTjUserDistance'", BorderedTextView.class);
    target.mTjUserStatus = Utils.findRequiredViewAsType(source, R.id.tj_user_status, "field 'mTjUserStatus'", ImageView.class);
    target.mTjUserTimeIcon = Utils.findRequiredViewAsType(source, R.id.tj_user_time_icon, "field 'mTjUserTimeIcon'", ImageView.class);
    target.mTjUserLocation = Utils.findRequiredViewAsType(source, R.id.tj_user_location, "field 'mTjUserLocation'", BorderedTextView.class);
    target.mMainTextInfo = Utils.findRequiredViewAsType(source, R.id.main_text_info, "field 'mMainTextInfo'", LinearLayout.class);
    target.mUserTimeTv = Utils.findRequiredViewAsType(source, R.id.user_time_tv, "field 'mUserTimeTv'", BorderedTextView.class);
    // The toggle itself gets no listener here. Clicks for the wink action are bound only to the
    // winkLt layout that follows.
    target.mWinkButton = Utils.findRequiredViewAsType(source, R.id.wink_button, "field 'mWinkButton'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.winkLt, "field 'mWinkLt' and method 'onWinkClicked'");
    target.mWinkLt = Utils.castView(view, R.id.winkLt, "field 'mWinkLt'", RelativeLayout.class);
    // Kept so that unbind can remove the wink listener. Without it, the listener would still hold
    // the fragment after unbinding.
    winkLtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWinkClicked(v);
      }
    });
    // As with the wink toggle, only the favLt layout below receives the favorite click.
    target.mFavoriteButton = Utils.findRequiredViewAsType(source, R.id.favorite_button, "field 'mFavoriteButton'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.favLt, "field 'mFavLt' and method 'onFavoriteButtonClicked'");
    target.mFavLt = Utils.castView(view, R.id.favLt, "field 'mFavLt'", RelativeLayout.class);
    favLtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoriteButtonClicked(v);
      }
    });
    // The like toggle has no listener either. onLikeClicked is bound to likeLt.
    target.mLikeButton = Utils.findRequiredViewAsType(source, R.id.like_button, "field 'mLikeButton'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.likeLt, "field 'mLikeLt' and method 'onLikeClicked'");
    target.mLikeLt = Utils.castView(view, R.id.likeLt, "field 'mLikeLt'", RelativeLayout.class);
    likeLtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikeClicked(v);
      }
    });
    target.mActionPanel = Utils.findRequiredViewAsType(source, R.id.action_panel, "field 'mActionPanel'", LinearLayout.class);
    // The edit button is bound as an ImageButton. If the layout declares a different widget type
    // under this id, the constructor fails here.
    view = Utils.findRequiredView(source, R.id.edit_profile, "field 'mEditProfile' and method 'onEditProfileButtonClicked'");
    target.mEditProfile = Utils.castView(view, R.id.edit_profile, "field 'mEditProfile'", ImageButton.class);
    editProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditProfileButtonClicked(v);
      }
    });
    target.mEditPanel = Utils.findRequiredViewAsType(source, R.id.edit_panel, "field 'mEditPanel'", LinearLayout.class);
    target.mPanel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'mPanel'", LinearLayout.class);
    target.mTextForUnlock = Utils.findRequiredViewAsType(source, R.id.text_for_unlock, "field 'mTextForUnlock'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", TextView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mRatingBar'", RatingBar.class);
    target.mRatedBy = Utils.findRequiredViewAsType(source, R.id.rated_by, "field 'mRatedBy'", TextView.class);
    target.mPreviewPrivate = Utils.findRequiredViewAsType(source, R.id.preview_private, "field 'mPreviewPrivate'", ExpandableHeightGridView.class);
    target.mUnlockPrice = Utils.findRequiredViewAsType(source, R.id.unlock_price, "field 'mUnlockPrice'", TextView.class);
    // A LinearLayout is made clickable, and it routes to onBuyTokensButtonClicked. The id must
    // resolve to a LinearLayout or one of its subclasses.
    view = Utils.findRequiredView(source, R.id.buy_by_tokens, "field 'mBuyByTokens' and method 'onBuyTokensButtonClicked'");
    target.mBuyByTokens = Utils.castView(view, R.id.buy_by_tokens, "field 'mBuyByTokens'", LinearLayout.class);
    buyByTokensView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyTokensButtonClicked(v);
      }
    });
    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgressWheel'", ProgressWheel.class);
    target.mMainInfoLayout = Utils.findRequiredViewAsType(source, R.id.main_info_layout, "field 'mMainInfoLayout'", RelativeLayout.class);
    target.mThumbsGrid = Utils.findRequiredViewAsType(source, R.id.thumbs_grid, "field 'mThumbsGrid'", RecyclerView.class);
    target.mPrivateImage = Utils.findRequiredViewAsType(source, R.id.private_image, "field 'mPrivateImage'", ImageView.class);
    // The layout around the private image, not mPrivateImage itself, receives the click for
    // onPrivateImageClicked.
    view = Utils.findRequiredView(source, R.id.private_image_lt, "field 'mPrivateImageLt' and method 'onPrivateImageClicked'");
    target.mPrivateImageLt = Utils.castView(view, R.id.private_image_lt, "field 'mPrivateImageLt'", RelativeLayout.class);
    privateImageLtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivateImageClicked(v);
      }
    });
    target.mRootPhotos = Utils.findRequiredViewAsType(source, R.id.root_photos, "field 'mRootPhotos'", LinearLayout.class);
    target.mTjUserHeadline = Utils.findRequiredViewAsType(source, R.id.tj_user_headline, "field 'mTjUserHeadline'", TextView.class);
    target.mHeadlineRoot = Utils.findRequiredViewAsType(source, R.id.headline_root, "field 'mHeadlineRoot'", LinearLayout.class);
    target.mTjUserAbout = Utils.findRequiredViewAsType(source, R.id.tj_user_about, "field 'mTjUserAbout'", TextView.class);
    target.mAboutRoot = Utils.findRequiredViewAsType(source, R.id.about_root, "field 'mAboutRoot'", LinearLayout.class);
    target.mTjUserSex = Utils.findRequiredViewAsType(source, R.id.tj_user_sex, "field 'mTjUserSex'", TextView.class);
    target.mLayoutLabelSex = Utils.findRequiredViewAsType(source, R.id.layout_label_sex, "field 'mLayoutLabelSex'", LinearLayout.class);
    target.mTjUserSeeking = Utils.findRequiredViewAsType(source, R.id.tj_user_seeking, "field 'mTjUserSeeking'", TextView.class);
    target.mLayoutLabelSeeking = Utils.findRequiredViewAsType(source, R.id.layout_label_seeking, "field 'mLayoutLabelSeeking'", LinearLayout.class);
    target.mTjUserAge = Utils.findRequiredViewAsType(source, R.id.tj_user_age, "field 'mTjUserAge'", TextView.class);
    target.mAgeLt = Utils.findRequiredViewAsType(source, R.id.ageLt, "field 'mAgeLt'", LinearLayout.class);
    target.mTjUserRelationship = Utils.findRequiredViewAsType(source, R.id.tj_user_relationship, "field 'mTjUserRelationship'", TextView.class);
    target.mRelaLt = Utils.findRequiredViewAsType(source, R.id.rela_lt, "field 'mRelaLt'", LinearLayout.class);
    target.mTjUserLooking = Utils.findRequiredViewAsType(source, R.id.tj_user_looking, "field 'mTjUserLooking'", TextView.class);
    target.mLookingLt = Utils.findRequiredViewAsType(source, R.id.looking_lt, "field 'mLookingLt'", LinearLayout.class);
    target.mRootRelLook = Utils.findRequiredViewAsType(source, R.id.root_rel_look, "field 'mRootRelLook'", LinearLayout.class);
    target.mTjUserWeight = Utils.findRequiredViewAsType(source, R.id.tj_user_weight, "field 'mTjUserWeight'", TextView.class);
    target.mWeiLt = Utils.findRequiredViewAsType(source, R.id.wei_lt, "field 'mWeiLt'", LinearLayout.class);
    target.mTjUserEthnicity = Utils.findRequiredViewAsType(source, R.id.tj_user_ethnicity, "field 'mTjUserEthnicity'", TextView.class);
    target.mEthnicityLt = Utils.findRequiredViewAsType(source, R.id.ethnicity_lt, "field 'mEthnicityLt'", LinearLayout.class);
    target.mRootWeiEthn = Utils.findRequiredViewAsType(source, R.id.root_wei_ethn, "field 'mRootWeiEthn'", LinearLayout.class);
    target.mTjUserHeight = Utils.findRequiredViewAsType(source, R.id.tj_user_height, "field 'mTjUserHeight'", TextView.class);
    target.mLayoutLabelHe = Utils.findRequiredViewAsType(source, R.id.layout_label_he, "field 'mLayoutLabelHe'", LinearLayout.class);
    // The field is typed as the ObservableScrollView from the fab library, so the layout must use
    // that class for this id.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    // The floating button is stored as mFab and also routes to onChatButtonClicked. Its view is
    // kept in fabView for unbind.
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onChatButtonClicked'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatButtonClicked(v);
      }
    });
    target.mRatingBarFr = Utils.findRequiredViewAsType(source, R.id.ratingBar_fr, "field 'mRatingBarFr'", RatingBar.class);
    target.mPhotoViewerFr = Utils.findRequiredViewAsType(source, R.id.photo_viewer_fr, "field 'mPhotoViewerFr'", RelativeLayout.class);
    target.mUnlockPrivateContent = Utils.findRequiredViewAsType(source, R.id.unlock_private_content, "field 'mUnlockPrivateContent'", LinearLayout.class);
    target.mFullsizeImgFr = Utils.findRequiredViewAsType(source, R.id.fullsize_img_fr, "field 'mFullsizeImgFr'", ImageViewTouch.class);
    target.mNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'mNativeAdContainer'", FrameLayout.class);
    // button_back has no fragment field, so the description names only the method. The view is
    // still kept locally so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackButtonClicked'");
    buttonBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is dropped here, because onBackButtonClicked takes no argument.
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local before it is cleared, because it is still needed for the
    // nulling that follows.
    UserProfileFragment target = this.target;
    // A second call fails immediately. Because this check runs before anything is touched, a
    // double unbind cannot throw a NullPointerException on an already-cleared view field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the rest of the work means a later call is rejected even if this
    // one throws partway through.
    this.target = null;

    // Nulling these drops the fragment's references to the hierarchy. Any fragment code that reads
    // one of these fields after unbind will throw a NullPointerException.
    target.mUserImage = null;
    target.mTjUserNickname = null;
    target.mTjUserDistance = null;
    target.mTjUserStatus = null;
    target.mTjUserTimeIcon = null;
    target.mTjUserLocation = null;
    target.mMainTextInfo = null;
    target.mUserTimeTv = null;
    target.mWinkButton = null;
    target.mWinkLt = null;
    target.mFavoriteButton = null;
    target.mFavLt = null;
    target.mLikeButton = null;
    target.mLikeLt = null;
    target.mActionPanel = null;
    target.mEditProfile = null;
    target.mEditPanel = null;
    target.mPanel = null;
    target.mTextForUnlock = null;
    target.mRating = null;
    target.mRatingBar = null;
    target.mRatedBy = null;
    target.mPreviewPrivate = null;
    target.mUnlockPrice = null;
    target.mBuyByTokens = null;
    target.mProgressWheel = null;
    target.mMainInfoLayout = null;
    target.mThumbsGrid = null;
    target.mPrivateImage = null;
    target.mPrivateImageLt = null;
    target.mRootPhotos = null;
    target.mTjUserHeadline = null;
    target.mHeadlineRoot = null;
    target.mTjUserAbout = null;
    target.mAboutRoot = null;
    target.mTjUserSex = null;
    target.mLayoutLabelSex = null;
    target.mTjUserSeeking = null;
    target.mLayoutLabelSeeking = null;
    target.mTjUserAge = null;
    target.mAgeLt = null;
    target.mTjUserRelationship = null;
    target.mRelaLt = null;
    target.mTjUserLooking = null;
    target.mLookingLt = null;
    target.mRootRelLook = null;
    target.mTjUserWeight = null;
    target.mWeiLt = null;
    target.mTjUserEthnicity = null;
    target.mEthnicityLt = null;
    target.mRootWeiEthn = null;
    target.mTjUserHeight = null;
    target.mLayoutLabelHe = null;
    target.mScrollView = null;
    target.mFab = null;
    target.mRatingBarFr = null;
    target.mPhotoViewerFr = null;
    target.mUnlockPrivateContent = null;
    target.mFullsizeImgFr = null;
    target.mNativeAdContainer = null;

    // Each listener is an anonymous class that captures target, so a view would keep the fragment
    // reachable until its listener is removed. Every listener is removed before its reference is
    // dropped, since it can no longer be reached once the field is null.
    topImageView.setOnClickListener(null);
    topImageView = null;
    winkLtView.setOnClickListener(null);
    winkLtView = null;
    favLtView.setOnClickListener(null);
    favLtView = null;
    likeLtView.setOnClickListener(null);
    likeLtView = null;
    editProfileView.setOnClickListener(null);
    editProfileView = null;
    buyByTokensView.setOnClickListener(null);
    buyByTokensView = null;
    privateImageLtView.setOnClickListener(null);
    privateImageLtView = null;
    fabView.setOnClickListener(null);
    fabView = null;
    // The back button's listener is removed like the others, even though the fragment never held a
    // field for it.
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
  }
}
