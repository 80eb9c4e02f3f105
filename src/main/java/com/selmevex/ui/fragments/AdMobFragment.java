/*
 * Hosts one banner ad in the adView_container layout and ties its lifetime to the fragment's.
 * onActivityCreated builds a fresh AdView, destroying any earlier one first, requests an ad with
 * getAdRequest and adds the banner to the container. onDestroyView removes and destroys the
 * banner. onPause and onResume forward to the AdView and walk its child views to pause or resume
 * any WebView inside. getAdRequest is static and adds birthday, gender and location from the
 * stored profile when one exists.
 */
package com.selmevex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selmevex.R;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.utils.TJLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class AdMobFragment extends Fragment {

    /**
     * Current banner. It is null before onActivityCreated and after onDestroyView, so the
     * lifecycle methods check it before use.
     */
    AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admob, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TJLog.d("banner", "onActivityCreated " + mAdView);
        // A banner left from an earlier call is removed from the container and destroyed before a
        // new one is made, so the container holds one banner at a time.
        if (mAdView != null) {
            LinearLayout adContainer = (LinearLayout) getView().findViewById(R.id.adView_container);
            adContainer.removeAllViews();
            mAdView.destroy();
            mAdView = null;
        }
        AdRequest adRequest;
        mAdView = new AdView(getActivity().getApplicationContext());
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.BANNER);

        adRequest = getAdRequest();
        // Start loading the ad.
        mAdView.loadAd(adRequest);
        ((LinearLayout) getView().findViewById(R.id.adView_container)).addView(mAdView);
    }

    @Override
    public void onDestroyView() {
        TJLog.d("banner", "onDestroyView " + mAdView);
        if (mAdView != null) {
            LinearLayout adContainer = (LinearLayout) getView().findViewById(R.id.adView_container);
            adContainer.removeAllViews();
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        TJLog.d("banner", "onResume " + mAdView);
        if (mAdView != null) {
            mAdView.resume();
            resumeWebView(mAdView);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        TJLog.d("banner", "onPause " + mAdView);
        if (mAdView != null) {
            // WebViews inside the banner are paused before the AdView itself, which is the reverse
            // of the order in onResume.
            pauseWebView(mAdView);
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Depth-first walk over the view tree that calls onResume on every WebView it finds. A child
     * that is not a ViewGroup makes the cast throw; the exception is caught and printed, and the
     * loop goes on with the next sibling.
     */
    void resumeWebView(ViewGroup view) {

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);

            if (child instanceof WebView) {
                ((WebView) child).onResume();
            }

            try {
                resumeWebView((ViewGroup) child);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Mirrors resumeWebView, calling onPause on each WebView in the tree.
     */
    void pauseWebView(ViewGroup view) {

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);

            if (child instanceof WebView) {
                ((WebView) child).onPause();
            }

            try {
                pauseWebView((ViewGroup) child);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * With no user profile, the request is built with no targeting data.
     */
    public static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel profileModel = ProfileManager.get().getProfile();
            try {
                // Expects a date such as 1990-05-14. A value that fails to parse leaves the
                // birthday unset, and the rest of the request still builds.
                builder.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(profileModel.getDob()));
            } catch (ParseException ignored) {

            }
            // The match ignores case: "FEMALE" gives GENDER_FEMALE, "male" gives GENDER_MALE, and
            // any other value, null included, gives GENDER_UNKNOWN.
            builder.setGender("Female".equalsIgnoreCase(profileModel.getGender()) ? AdRequest.GENDER_FEMALE : "Male".equalsIgnoreCase(profileModel.getGender()) ? AdRequest.GENDER_MALE : AdRequest.GENDER_UNKNOWN);
            if (LocationManager.getInstance().getLastKnownLocation() != null) {
                builder.setLocation(LocationManager.getInstance().getLastKnownLocation());
            }
        }

        return builder.build();
    }
}
