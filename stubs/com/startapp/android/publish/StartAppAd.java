package com.startapp.android.publish;

// Stand-in for StartApp SDK's com.startapp.android.publish.StartAppAd: loads at once and shows
// the plain full-screen "Ad" placeholder; for a rewarded video, closing it counts as watched.

import android.app.Activity;
import android.app.Dialog;

import com.startapp.android.publish.video.VideoListener;

import standin.AdPlaceholder;

public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private final Activity activity;
    private AdMode mode;
    private VideoListener videoListener;
    private boolean ready;
    private Dialog showing;

    public StartAppAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(AdMode mode, SDKAdPreferences preferences, final AdEventListener listener) {
        this.mode = mode;
        AdPlaceholder.MAIN.post(() -> {
            ready = true;
            listener.onReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Shows a loaded ad once; returns whether it showed. */
    public boolean showAd(final AdDisplayListener listener) {
        showing = ready ? AdPlaceholder.showFullScreen(activity, () -> {
            showing = null;
            if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
                videoListener.onVideoCompleted();
            }
            listener.adHidden(this);
        }) : null;
        if (showing == null) {
            listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        listener.adDisplayed(this);
        return true;
    }

    /** The placeholder is a dialog of its own, so the activity's pause and resume leave it be. */
    public void onPause() {}

    public void onResume() {}

    /** Back closes a showing ad. */
    public void onBackPressed() {
        if (showing != null) {
            showing.dismiss();
        }
    }
}
