package com.wang.avi;

// Stand-in for AVLoadingIndicatorView's com.wang.avi.AVLoadingIndicatorView: a loading indicator,
// here the platform's spinning one, as the layouts inflate it.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
