/*
 * Pages through user profiles in a ViewPager, one UserProfileFragment per user, starting from a
 * copy of GridUsersManager's list or from a single profile passed in the intent. Each page
 * selection updates the shown user's view count and, outside the pro version, advances swipe
 * counters that decide when a video or interstitial ad appears, and moves the shared native ad
 * view onto the new page. When the adapter builds the fourth-last page it calls onLoadMore, which
 * requests the next users by offset and appends them. The activity also hosts a full-screen photo
 * viewer with a rating bar for non-public photos, and it forwards token dialog results to the
 * current page.
 */
package com.selmevex.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RatingBar;
import android.widget.Scroller;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.loopj.android.http.RequestHandle;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.selmevex.R;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ImageModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UsersResponse;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.TokensDialog;
import com.selmevex.ui.fragments.MoPubFragment;
import com.selmevex.ui.fragments.UserProfileFragment;
import com.selmevex.utils.Constants;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersProfileActivity extends BaseActivity
        implements UserProfileFragment.FragmentActions, ViewPager.OnPageChangeListener, MoPubNative.MoPubNativeNetworkListener,
        TokensDialog.TokensDialogResult {

  public static final String EXTRA_USER_ID = "userid";
  public static final String EXTRA_USER_POSITION = "user_pos_key";
  public static final String EXTRA_NICKNAME = "nick";
  /**
   * A result for this request code equal to Constants.RESULT_BLOCKED makes onActivityResult pass
   * that result to the caller and close this screen.
   */
  public static final int REQUEST_CODE = 36;
  /**
   * Number of counted page selections before a video ad is tried; each later counted selection
   * retries until one is ready.
   */
  public static final int ADCOLONY_FREQUENCY = 40;
  /**
   * Interstitial threshold in counted page selections; when the ad is not ready, the counter drops
   * to 5 instead of 0.
   */
  public static final int AD_FREQUENCY = 10;
  /**
   * The Pager.
   */
  private ViewPager mPager;
  private View container;
  /**
   * From the "limit" extra, -1 by default; any value above 0 caps the adapter's page count.
   */
  private int limit;
  private ImageViewTouch fullSizeImg;
  /**
   * Non-null only while a load is in flight, which keeps onLoadMore from starting a second
   * request.
   */
  private RequestHandle usersLoadTask;
  private ScreenSlidePagerAdapter mPagerAdapter;
  private ArrayList<ProfileModel> allUsers;
  private boolean isShownLoadMore = false;
  /**
   * Package-private because the adapter reads it in getItem to find the page on screen.
   */
  int currentPos = 0;
  private RequestParameters requestParameters;
  private MoPubNative moPubNative;
  private NativeAd nativeAd;
  private ViewBinder viewAdBinder;
  private AdapterHelper adHelper;
  private View nativeAdView;
  private RatingBar mRatingBar;
  /**
   * Static, so swipe counts are shared by all instances and carry over when the activity is
   * recreated.
   */
  private static int adCounter = 0, adColonyCounter = 0;
  private AdColonyVideoAd ad;
  private MoPubInterstitial mInterstitial;

  private MoPubInterstitial.InterstitialAdListener mAdListener = new MoPubInterstitial.InterstitialAdListener() {

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
      // A freshly loaded ad is shown only if the swipe threshold is already met and the activity
      // is resumed; otherwise it waits for a later call.
      displayInterstitial();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial,
                                     MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
      if (mInterstitial != null) {
        // Starts loading the next interstitial as soon as one is shown, so it can be ready at the
        // next threshold.
        mInterstitial.load();
      }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

    }
  };


  //
  //-------------------------------------------------------------
  // LifeCycle data
  //-------------------------------------------------------------
  //
  @Override
  protected void onStart() {
    super.onStart();
    TJTracker.get().logScreen("Android Users Profile page");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts the first native ad request before any page is selected.
    initNativeAd();
    container = findViewById(R.id.container);
    mPager = (ViewPager) findViewById(R.id.pager);
    // The cast clone gives this screen its own list, which the adapter then appends to.
    allUsers = (ArrayList<ProfileModel>) GridUsersManager.getInstance().getUsersList().clone();
    // finish() does not end onCreate: the rest still runs, and with an empty list the adapter
    // reports zero pages.
    if (allUsers.size() <= 0 && !getIntent().hasExtra("user_key")) {
      Utils.showTextCrouton(null, getString(R.string.later));
      finish();
    }

    if (getIntent() != null) {
      Intent intent = getIntent();
      limit = intent.getIntExtra("limit", -1);
      currentPos = intent.getIntExtra(EXTRA_USER_POSITION, 0);

      // Single-profile mode replaces the list and forces one page at position 0, overriding the
      // extras read above.
      if (intent.hasExtra("user_key")) {
        allUsers = new ArrayList<>();
        allUsers.add((ProfileModel) intent.getSerializableExtra("user_key"));
        limit = 1;
        currentPos = 0;
      }
    }

    mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), allUsers);
    // Keeps one page on each side alive, so neighbours are built through getItem ahead of time.
    mPager.setOffscreenPageLimit(1);
    mPager.setAdapter(mPagerAdapter);
    mPager.setCurrentItem(currentPos);
    mPager.addOnPageChangeListener(this);
    // A static flag on the fragment class, refreshed from preferences each time this screen is
    // created.
    UserProfileFragment.setHiRes(Preferences.get(this).boolValue(Preferences.Key.HI_RES_PHOTO_SETTINGS));

    fullSizeImg = (ImageViewTouch) findViewById(R.id.fullsize_img);
    fullSizeImg.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

    mRatingBar = (RatingBar) findViewById(R.id.ratingBar);

    // Swaps ViewPager's private mScroller for FixedSpeedScroller by reflection, so every page
    // change takes 300 ms; if the field is missing or not writable, the error is printed and the
    // default scroller stays.
    try {
      Field mScroller;
      mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      mScroller.set(mPager, new FixedSpeedScroller(mPager.getContext(), new LinearInterpolator()));
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    // Pro users never get an interstitial; mInterstitial stays null, and displayInterstitial
    // returns at once.
    if (!Utils.isProVersion()) {
      initInterstitial();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_users_profile;
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mPager != null) {
      mPager.removeOnPageChangeListener(this);
    }

    if (usersLoadTask != null) {
      // The handle is copied into a final local for the runnable, and cancel runs on AsyncTask's
      // background executor instead of the main thread.
      final RequestHandle handle = usersLoadTask;
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          handle.cancel(true);
        }
      });
    }

    // Each ad object is destroyed only if it was created; pro users have no interstitial.
    if (mInterstitial != null) {
      mInterstitial.destroy();
    }

    if (moPubNative != null) {
      moPubNative.destroy();
    }

    if (nativeAd != null) {
      nativeAd.destroy();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // AdColony is paused here and resumed in onResume only for non-pro users.
    if (!Utils.isProVersion()) {
      AdColony.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!Utils.isProVersion()) {
      AdColony.resume(this);
    }
  }

  @Override
  public boolean shouldShowMessage(@NonNull String userId) {
    // No message from current profile
    if (mPager != null && mPagerAdapter != null) {
      // The match ignores case; when the pager or adapter is not set up yet, every message is
      // shown.
      ProfileModel selectedUser = mPagerAdapter.getUser(mPager.getCurrentItem());
      if (userId.equalsIgnoreCase(selectedUser.getUserid())) {
        return false;
      }
    }

    return true;
  }

  @Override
  protected boolean shouldShowAd() {
    return true;
  }

  public void displayInterstitial() {
    if (mInterstitial == null) {
      return;
    }
    // Example: after 10 counted swipes, a ready ad is shown and the counter resets to 0; otherwise
    // a load starts and the counter becomes 5. When that load then finishes, onInterstitialLoaded
    // sees 5 < 10 and waits for 5 more swipes.
    if (adCounter >= AD_FREQUENCY && mState == State.RESUMED) {
      if (mInterstitial.isReady()) {
        mInterstitial.show();
        adCounter = 0;
      } else {
        mInterstitial.load();
        adCounter = AD_FREQUENCY / 2;
      }
    }
  }


  public void initInterstitial() {
    mInterstitial = new MoPubInterstitial(UsersProfileActivity.this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
    mInterstitial.setInterstitialAdListener(mAdListener);
    // Reuses only the keywords from MoPubFragment's request parameters.
    RequestParameters params = MoPubFragment.getRequestParams();
    mInterstitial.setKeywords(params.getKeywords());
    mInterstitial.load();
  }


  @Override
  public void onPageScrolled(int i, float v, int i2) {

  }

  @Override
  public void onPageSelected(int position) {
    // Updated first, because getItem compares positions against currentPos.
    currentPos = position;
    if (!Utils.isProVersion()) {
      // Selecting position 0 never counts toward either ad threshold, even when the user returns
      // to it.
      if (position != 0) {
        adColonyCounter++;
        adCounter++;
        if (mState == State.RESUMED) {
          if (adColonyCounter >= ADCOLONY_FREQUENCY) {
            // A new video ad object replaces one that has already been shown.
            if (ad == null || ad.shown()) {
              ad = new AdColonyVideoAd();
            }
            if (ad.isReady()) {
              // Both counters reset when the video plays, so the displayInterstitial call below
              // finds 0 and shows nothing.
              adColonyCounter = 0;
              adCounter = 0;
              ad.show();
            }
          }
          displayInterstitial();
        }
      }

      // instantiateItem returns the page's existing fragment when there is one, so this usually
      // does not create a new page.
      UserProfileFragment fragment = (UserProfileFragment) mPagerAdapter.instantiateItem(mPager, position);

      if (nativeAd != null && fragment != null) {
        // The same nativeAdView is passed back in, so one ad view moves from page to page instead
        // of being inflated again.
        nativeAdView = adHelper.getAdView(nativeAdView, null, nativeAd, viewAdBinder);
        fragment.setNativeAd(nativeAdView);
      }

      // Positions 0, 3, 6 and so on request a fresh ad; onNativeLoad stores it, and it appears
      // from the next selection on.
      if (position % 3 == 0) {
        loadNativeAd();
      }
    }
    System.gc();
    try {
    // Runs for pro users too; the catch covers a position with no tracked fragment, where
    // getFragment returns null.
    mPagerAdapter.getFragment(position).updateUserViewCount(mPagerAdapter.users.get(position).getUserid());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPageScrollStateChanged(int i) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    if (requestCode == REQUEST_CODE && resultCode == Constants.RESULT_BLOCKED) {
      setResult(resultCode, imageReturnedIntent);
      finish();
    }
  }

  /**
   * TokensDialog reports to its activity: the result goes on to the page that opened the dialog.
   */
  @Override
  public void onTokensResult(int requestCode, boolean accepted, Bundle args) {
    // Goes to whichever page is current now; if that page has no tracked fragment, the result is
    // dropped.
    UserProfileFragment fragment = mPagerAdapter.getFragment(mPager.getCurrentItem());
    if (fragment != null) {
      fragment.onTokensResult(requestCode, accepted, args);
    }
  }

  @Override
  public void onBackPressed() {
    // Close the photo viewer first if it is showing
    if (findViewById(R.id.photo_viewer) != null && findViewById(R.id.photo_viewer).getVisibility() == View.VISIBLE) {
      Animations.fadeOut(findViewById(R.id.photo_viewer));
    } else {
      super.onBackPressed();
    }
  }

  public void onLoadMore() {
    // A load starts only while the adapter still allows more pages, no request is in flight, and
    // app settings exist.
    if (mPagerAdapter.isCanLoadMore() && usersLoadTask == null && ProfileManager.get().getAppSettings() != null) {
      final int count = mPagerAdapter.getCount();
      int profileLimit = ProfileManager.get().getAppSettings().getProfileLimit();

      // A profile limit of 0 means no cap; with a limit of 100 and 100 pages, no further loads
      // start.
      if (profileLimit != 0 && count >= profileLimit) {
        return;
      }

      final GridUsersManager manager = GridUsersManager.getInstance();
      final UsersProfileActivity activity = this;
      // The current page count is the offset: with 20 pages the request asks for users starting at
      // "20".
      usersLoadTask = ServiceManager.get().getUsersList(manager.getUsersTypeCode(), String.valueOf(count),
              new ResponseHandlerInterface<UsersResponse>() {

                @Override
                public void onComplete(final Boolean success, final UsersResponse response) {
                  // The handle is cleared before the result is checked, so a failed or
                  // unsuccessful load still allows a retry. When success is false, canLoadMore
                  // stays true and the next fourth-last page tries again.
                  activity.usersLoadTask = null;
                  if (success) {
                    try {
                      FiltersManager.getInstance().setNumUsers(response.getNumUsers());
                      boolean hasMoreUsers = manager.loadMoreUsers(response);
                      // Users are appended only when the manager reports more; false also stops
                      // all later loads.
                      if (hasMoreUsers) {
                        mPagerAdapter.addUsers(response.getUsers());
                      }
                      mPagerAdapter.setCanLoadMore(hasMoreUsers);
                    } catch (Exception e) {
                      e.printStackTrace();
                      // 30 * 10000 keeps the message up for 300000 ms.
                      Utils.showTextCrouton(activity, activity.getString(R.string.check_internet_connection), 30 * 10000);
                    }
                  }
                }
              });
    }
  }

  private void initNativeAd() {
    adHelper = new AdapterHelper(this, 0, 2);

    moPubNative = new MoPubNative(this, "YOUR_MOPUB_NATIVE_AD_UNIT_ID", this);

    viewAdBinder = new ViewBinder.Builder(R.layout.view_native_ad_middle)
            .iconImageId(R.id.ad_icon)
            .titleId(R.id.ad_title)
            .privacyInformationIconImageId(R.id.ad_privacy_image)
            .callToActionId(R.id.ad_button)
            .textId(R.id.ad_text).build();

    // Requests title, text, call-to-action, icon and star rating, which match the ids in the view
    // binder above.
    EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.STAR_RATING);

    RequestParameters.Builder builder = new RequestParameters.Builder();
    builder.desiredAssets(desiredAssets);

    if (ProfileManager.get().hasUserProfile()) {
      String ageRange = "";
      final ProfileModel user = ProfileManager.get().getProfile();
      // Example: a male user with a birth date whose age is 30 gives "gender:m,age:30"; without a
      // birth date, "gender:m". Any gender other than "Male", null included, maps to "f".
      ageRange = TextUtils.isEmpty(user.getDob()) ? "" : ",age:" + user.getAge();
      String keywords = "gender:" + ("Male".equalsIgnoreCase(user.getGender()) ?
              "m" : "f") + ageRange;
      builder.keywords(keywords);

      // Location is added only when one is known; users without a profile get neither keywords nor
      // location.
      if (LocationManager.getInstance().getLastKnownLocation() != null) {
        builder.location(LocationManager.getInstance().getLastKnownLocation());
      }
    }

    MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewAdBinder);

    requestParameters = builder.build();

    // The renderer is registered before the first request, which loadNativeAd sends right after.
    moPubNative.registerAdRenderer(adRenderer);

    loadNativeAd();
  }

  private void loadNativeAd() {
    moPubNative.makeRequest(requestParameters);
  }

  @Override
  public void onNativeLoad(NativeAd nativeAd) {
    // The old ad is unbound from the shared view and destroyed before the new one replaces it; the
    // new ad is not rendered until the next page selection.
    if (this.nativeAd != null) {
      if (nativeAdView != null) {
        this.nativeAd.clear(nativeAdView);
      }
      this.nativeAd.destroy();
    }
    this.nativeAd = nativeAd;
  }

  @Override
  public void onNativeFail(NativeErrorCode errorCode) {
  }

  public void setFragment(Fragment fragment, String tag) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    // Adds the fragment over the container and records it in the back stack under the tag, then
    // slides the container in.
    transaction.add(R.id.container, fragment).addToBackStack(tag);

    transaction.commit();

    Animations.slideInFromBottom(this, container);
  }

  public void removeFragment(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    // Removes only this fragment; the back stack entry from setFragment is not popped here.
    transaction.remove(fragment);

    transaction.commit();

    Animations.slideOutToBottom(this, container);
  }

  @Override
  public void showImage(final Drawable drawable, final ImageModel photo, final ImageViewTouch.OnImageViewTouchSingleTapListener listener) {

    if (photo != null && !photo.isPublic()) {
      // Non-public photos get a rating bar reset to 0; public photos or a null photo hide it.
      mRatingBar.setRating(0);
      mRatingBar.setVisibility(View.VISIBLE);
      mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
          // Only user-driven changes are sent, with the rating as a string such as "3.5".
          if (fromUser) {
            ServiceManager.get().ratePhoto(String.valueOf(rating), photo.getPhotoId(), new ResponseHandlerInterface<String>() {
              @Override
              public void onComplete(Boolean success, String response) {
                if (success) {
                  try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Shows the "msg" field of the server's JSON reply; replies that fail to parse
                    // are only printed.
                    Utils.showTextCrouton(UsersProfileActivity.this, jsonObject.getString("msg"));
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              }
            });
          }
        }
      });
    } else {
      mRatingBar.setVisibility(View.GONE);
    }
    Animations.fadeIn(findViewById(R.id.photo_viewer));
    fullSizeImg.setImageDrawable(drawable);
    // The close-on-tap listener is attached only after 500 ms, so taps in the first half second do
    // not close the viewer.
    fullSizeImg.postDelayed(new Runnable() {
      @Override
      public void run() {
        fullSizeImg.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
          @Override
          public void onSingleTapConfirmed() {
            // The listener removes itself, fades the viewer out, then notifies the caller's
            // listener.
            fullSizeImg.setSingleTapListener(null);
            Animations.fadeOut(findViewById(R.id.photo_viewer));
            listener.onSingleTapConfirmed();
          }
        });
      }
    }, 500);
  }

  /**
   * Page transform: for positions in [-1, 1], shifts top_image by half a page width per unit and
   * fades root_photos. Example: at position 0.5 the image moves -pageWidth/4 and alpha is 0.75.
   * Pages outside that range get alpha 1.
   */
  public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
      int pageWidth = view.getWidth();

      if (position < -1) { // [-Infinity,-1)
        view.setAlpha(1);

      } else if (position <= 1) { // [-1,1]
        view.findViewById(R.id.top_image).setTranslationX(-position * (pageWidth / 2)); //Half the normal speed

        // Fade the page relative to its distance from center
        view.findViewById(R.id.root_photos).setAlpha(1 - Math.abs(position / 2));
      } else { // (1,+Infinity]
        view.setAlpha(1);
      }
    }
  }

  /**
   * Page transform: pages outside [-1, 1] are hidden, and pages inside shrink toward 0.85 and fade
   * toward 0.5. Example: at position 0.1 the scale is 0.9 and alpha is 0.5 + 0.05 / 0.15 * 0.5 ≈
   * 0.67. From |position| 0.15 onward the page stays at scale 0.85 and alpha 0.5.
   */
  public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
      int pageWidth = view.getWidth();
      int pageHeight = view.getHeight();

      if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
        view.setAlpha(0);

      } else if (position <= 1) { // [-1,1]
        // Modify the default slide transition to shrink the page as well
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
        if (position < 0) {
          view.setTranslationX(horzMargin - vertMargin / 2);
        } else {
          view.setTranslationX(-horzMargin + vertMargin / 2);
        }

        // Scale the page down (between MIN_SCALE and 1)
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        // Fade the page relative to its size.
        view.setAlpha(MIN_ALPHA +
                (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));

      } else { // (1,+Infinity]
        // This page is way off-screen to the right.
        view.setAlpha(0);
      }
    }
  }

  /**
   * Both startScroll overloads drop the duration they are given and use mDuration, so every scroll
   * runs 300 ms.
   */
  public class FixedSpeedScroller extends Scroller {

    private int mDuration = 300;

    public FixedSpeedScroller(Context context) {
      super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
      super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // Ignore received duration, use fixed one instead
      super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      // Ignore received duration, use fixed one instead
      super.startScroll(startX, startY, dx, dy, mDuration);
    }
  }

  /**
   * Shares its users list with allUsers and records every fragment it builds by position, so the
   * activity can reach pages directly.
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ProfileModel> users;
    private boolean canLoadMore = true;
    private SparseArray<UserProfileFragment> mPageReferenceMap = new SparseArray<>();

    public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<ProfileModel> us) {
      super(fm);
      users = us;
    }

    public void addUsers(List<ProfileModel> data) {
      users.addAll(data);
      notifyDataSetChanged();
    }

    public ProfileModel getUser(int index) {
      return users.get(index);
    }

    public boolean isCanLoadMore() {
      return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
      this.canLoadMore = canLoadMore;
    }

    @Override
    public UserProfileFragment getItem(int position) {
      // With 20 pages, building page 16 triggers a load; since pages are built one ahead, this
      // fires before the user reaches the end.
      if (position == getCount() - 4) { // Automatically request more users on the fourth last item.
        onLoadMore();
      }

      // A fragment still tracked for this position is reused instead of being rebuilt.
      UserProfileFragment f = getFragment(position);

      if (f == null) {
        f = UserProfileFragment.newInstance(users.get(position).getUserid(), false);
      }

      mPageReferenceMap.put(position, f);
      // The page on screen records a view as soon as it is built.
      if (currentPos == position) f.updateUserViewCount(users.get(position).getUserid());

      return f;
    }

    public UserProfileFragment getFragment(int key) {
      return mPageReferenceMap.get(key);
    }

    @Override
    public int getCount() {
      int count;
      // Returns min(limit, users.size()) when limit is positive: limit 1 gives one page, and limit
      // 50 with 30 users gives 30.
      if (limit > 0) {
        count = limit > users.size() ? users.size() : limit;
      } else {
        count = (users == null ? 0 : users.size());
      }

      return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Dropping the entry makes getFragment return null for pages the pager has destroyed.
      mPageReferenceMap.remove(position);
    }
  }
}
