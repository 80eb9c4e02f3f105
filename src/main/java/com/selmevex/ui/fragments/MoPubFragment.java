/*
 * Shows a banner ad and keeps one MoPubView for chat screens and one for all other screens in
 * static fields, so a later fragment instance can reuse a banner that has already loaded.
 * onCreateView takes the cached view and its loaded flag. onResume then reattaches it and either
 * reloads or reveals it, or builds a new one through startNewAd. The shared listener marks the
 * banner loaded and calls startAnimation, which reveals the container at once or through a scaled
 * snapshot and then calls the host's footerReady. onPause hides everything and detaches the
 * listener, while onStop and onDestroy destroy the banner in the cases they check.
 */
package com.selmevex.ui.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.RequestParameters;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.ChatActivity;
import com.selmevex.ui.custom.SnapshotBannerView;
import com.selmevex.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * A fragment that shows MoPub banner ads.
 */
public class MoPubFragment extends Fragment {

    /**
     * A host activity implements this to learn when the footer banner is in place; it can be
     * called again for the same banner, for example on each resume of a loaded one.
     */
    public interface AdStateListener {
        void footerReady();
    }

    /**
     * INVISIBLE until a reveal begins, ANIMATING during the slide-up and SHOWN once the container
     * is fully visible; startAnimation returns early when SHOWN.
     */
    enum BannerScreenState {INVISIBLE, ANIMATING, SHOWN}

    /**
     * Read from app settings when the view is created and again on each load; true picks the
     * slide-up reveal over showing at once.
     */
    private Boolean adsSlideUp = false;
    private FrameLayout adContainer;
    private MoPubView moPubView;
    private BannerScreenState bannerScreenState;
    private boolean isLoaded;
    /**
     * These static fields and the flags below are shared by every instance of this fragment, one
     * slot per host kind, so a loaded banner outlives the fragment that created it.
     */
    private static MoPubView moPubMainView;
    private static MoPubView moPubChatView;
    private static boolean isMainViewLoaded, isChatViewLoaded;
    /**
     * Stays null when the activity doesn't implement AdStateListener, so every use goes through
     * Utils.isWeakReferenceValid.
     */
    private WeakReference<AdStateListener> adCallback;
    private ValueAnimator revealAnimator;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mopub, container, false);

        // startNewAd, destroyBanner and onBannerLoaded repeat this instanceof check, so each one
        // reads or writes the slot that matches this host.
        if (getActivity() instanceof ChatActivity) {
            moPubView = moPubChatView;
            isLoaded = isChatViewLoaded;
        } else {
            moPubView = moPubMainView;
            isLoaded = isMainViewLoaded;
        }

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppSettingsModel appSettings = Preferences.getAppSettings(getContext());
        if (appSettings != null) {
            adsSlideUp = appSettings.getAdsSlideUp();
        }
        adContainer = getView().findViewById(R.id.adView_container);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // For activities that don't implement AdStateListener the cast throws, and adCallback
            // stays null.
            adCallback = new WeakReference<>((AdStateListener) getActivity());
        } catch (ClassCastException e) {
            // the host activity does not listen for ad state
        }
    }

    /**
     * Destroys any current banner first, which clears its listener and empties its static slot,
     * then creates a view bound to this activity and stores it in the matching slot.
     */
    private void startNewAd() {
        isLoaded = false;
        destroyBanner();
        moPubView = new MoPubView(getActivity());
        if (getActivity() instanceof ChatActivity) {
            isChatViewLoaded = false;
            moPubChatView = moPubView;
            moPubView.setAdUnitId("YOUR_CHAT_AD_UNIT_ID");
        } else {
            isMainViewLoaded = false;
            moPubMainView = moPubView;
            moPubView.setAdUnitId("YOUR_MAIN_AD_UNIT_ID");
        }
        final RequestParameters reqParams = getRequestParams();
        moPubView.setKeywords(reqParams.getKeywords());
        moPubView.setLocation(reqParams.getLocation());
        moPubView.loadAd();
        moPubView.setBannerAdListener(mAdListener);
        // The container stays attached but almost transparent until startAnimation raises its
        // alpha to 1.
        adContainer.setAlpha(ALPHA_INVISIBLE);

        adContainer.removeAllViews();
        adContainer.addView(moPubView);
    }

    @Override public void onStop() {
        // The banner is destroyed only when the whole app leaves the foreground; moving between
        // its own screens keeps the cached banner.
        if (!TJApp.isForeground()) {
            destroyBanner();
        }
        super.onStop();
    }

    @Override public void onDestroy() {
        // A cached banner built on this activity holds it, so it goes with it.
        if (moPubView != null && moPubView.getContext() == getActivity()) {
            destroyBanner();
        }
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        if (moPubView != null) {
            // A cached banner may still sit in an earlier fragment's container, and a view can
            // have only one parent.
            Utils.removeFromParent(moPubView);
            adContainer.addView(moPubView);

            moPubView.setBannerAdListener(mAdListener);
            // A banner that hasn't loaded is requested again, and onBannerLoaded then starts the
            // reveal; one that has loaded is revealed now.
            if (!isLoaded) {
                moPubView.loadAd();
            } else {
                // start animating it
                startAnimation();
            }
        } else {
            startNewAd();
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Resetting to INVISIBLE makes the next resume replay the reveal, and removing the
        // listener keeps a load that finishes while paused from touching hidden views.
        adContainer.setVisibility(View.INVISIBLE);
        bannerScreenState = BannerScreenState.INVISIBLE;
        getView().findViewById(R.id.template_ad).setVisibility(View.INVISIBLE);
        if (revealAnimator != null && revealAnimator.isStarted()) {
            revealAnimator.cancel();
            ((SnapshotBannerView) getView().findViewById(R.id.template_ad)).stopSnapshoting();
        }
        revealAnimator = null;
        if (moPubView != null) {
            moPubView.setBannerAdListener(null);
        }
    }

    private void destroyBanner() {
        if (moPubView != null) {
            adContainer.removeAllViews();
            moPubView.setBannerAdListener(null);
            moPubView.destroy();
            moPubView = null;
            isLoaded = false;
            if (getActivity() instanceof ChatActivity) {
                isChatViewLoaded = false;
                moPubChatView = null;
            } else {
                isMainViewLoaded = false;
                moPubMainView = null;
            }
        }
        adContainer.setVisibility(View.INVISIBLE);
        bannerScreenState = BannerScreenState.INVISIBLE;
    }

    /**
     * Same parameters with no desired native assets.
     */
    public static RequestParameters getRequestParams() {
        return getRequestParams(null);
    }

    /**
     * Builds the ad request parameters (location, keywords and optional desired assets).
     *
     * @return the built request parameters
     */
    public static RequestParameters getRequestParams(EnumSet<RequestParameters.NativeAdAsset> desdAssets) {
        // Keywords and location are added only when a user profile exists. Example: gender "male",
        // city "Paris", a non-empty dob and age 30 give "gender:m,city:Paris,age:30". Any gender
        // other than male, null included, gives "f", and age is added only when dob is non-empty.
        final RequestParameters.Builder builder = new RequestParameters.Builder();

        if (ProfileManager.get().hasUserProfile()) {
            final ProfileModel other = ProfileManager.get().getProfile();

            String keywords = new StringBuilder()
                    .append("gender:")
                    .append("Male".equalsIgnoreCase(other.getGender()) ? "m" : "f")
                    .append(TextUtils.isEmpty(other.getCity()) ? "" : ",city:" + other.getCity())
                    .append(TextUtils.isEmpty(other.getDob()) ? "" : ",age:" + other.getAge())
                    .toString();
            builder.keywords(keywords);


            if (LocationManager.getInstance().getLastKnownLocation() != null) {
                builder.location(LocationManager.getInstance().getLastKnownLocation());
            }
        }
        if (desdAssets != null) {
            builder.desiredAssets(desdAssets);
        }

        return builder.build();
    }

    // event from Ads lib (banner)
    private MoPubView.BannerAdListener mAdListener = new MoPubView.BannerAdListener() {
        @Override public void onBannerLoaded(MoPubView banner) {
            // From INVISIBLE the setting is refreshed and the reveal starts. From SHOWN the host
            // is told straight away, and from ANIMATING the running animator tells it at the end.
            // The static flag lets later fragments skip the reload.
            isLoaded = true;
            if (bannerScreenState == BannerScreenState.INVISIBLE) {
                AppSettingsModel appSettings = Preferences.getAppSettings(getContext());
                if (appSettings != null) {
                    adsSlideUp = appSettings.getAdsSlideUp();
                }
                startAnimation();
            } else if (bannerScreenState != BannerScreenState.ANIMATING) {
                if (Utils.isWeakReferenceValid(adCallback)) {
                    adCallback.get().footerReady();
                }
            }
            if (getActivity() instanceof ChatActivity) {
                isChatViewLoaded = true;
            } else {
                isMainViewLoaded = true;
            }
        }

        // Failures, clicks and expansion are ignored, so a banner that fails stays hidden.
        @Override public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

        }

        @Override public void onBannerClicked(MoPubView banner) {

        }

        @Override public void onBannerExpanded(MoPubView banner) {

        }

        @Override public void onBannerCollapsed(MoPubView banner) {

        }
    };

    /**
     * Used both as the starting alpha of the container and as the starting vertical scale of the
     * snapshot.
     */
    private static final float ALPHA_INVISIBLE = 0.01f;

    private void startAnimation() {

        // When the fragment isn't added its views can't be touched, and when SHOWN there is
        // nothing to reveal; in both cases the host is still told.
        if (!isAdded() || bannerScreenState == BannerScreenState.SHOWN) {
            if (Utils.isWeakReferenceValid(adCallback)) {
                adCallback.get().footerReady();
            }
            return;
        }

        if (adsSlideUp) {
            bannerScreenState = BannerScreenState.ANIMATING;
            adContainer.setAlpha(ALPHA_INVISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            // The snapshot view draws a copy of the banner and grows vertically from 0.01 to 1
            // while the real container stays almost transparent; at the end the two swap.
            final SnapshotBannerView view = getView().findViewById(R.id.template_ad);
            view.setScaleY(ALPHA_INVISIBLE);
            view.setVisibility(View.VISIBLE);
            view.setBanner(moPubView);
            view.startSnapshoting();
            final ValueAnimator animator = ValueAnimator.ofFloat(ALPHA_INVISIBLE, 1f);
            revealAnimator = animator;
            animator.addUpdateListener(animation -> {
                // If the activity or the banner is gone mid-run, the container is made opaque, the
                // snapshot is hidden and the animation stops.
                if (getActivity() == null || moPubView == null) {
                    if (adContainer != null) {
                        adContainer.setAlpha(1f);
                    }
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                        view.stopSnapshoting();
                    }
                    animator.cancel();
                    return;
                }
                view.setScaleY((float) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
                // Completion is detected by the exact end value, which the animator sends on its
                // last frame; a cancelled run never reaches it.
                if (((float) animation.getAnimatedValue() == 1f)) {
                    if (Utils.isWeakReferenceValid(adCallback)) {
                        adCallback.get().footerReady();
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.setAlpha(1f);
                    view.setVisibility(View.INVISIBLE);
                    view.stopSnapshoting();
                    bannerScreenState = BannerScreenState.SHOWN;
                }
            });
            // A 900 ms delay plus a 1000 ms scale means the banner is fully shown about 1.9 s
            // after the reveal starts.
            animator.setDuration(1000);
            animator.setStartDelay(900);
            animator.start();
        } else {
            // The instant path makes the container fully visible and marks the banner SHOWN in a
            // single step.
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setAlpha(1f);
            bannerScreenState = BannerScreenState.SHOWN;
            if (Utils.isWeakReferenceValid(adCallback)) {
                adCallback.get().footerReady();
            }
        }
    }
}
