package com.startapp.android.publish.video;

// Stand-in for StartApp SDK's com.startapp.android.publish.video.VideoListener: told when a
// rewarded video was watched to the end.

public interface VideoListener {
    void onVideoCompleted();
}
