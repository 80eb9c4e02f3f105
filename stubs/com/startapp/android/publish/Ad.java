package com.startapp.android.publish;

// Stand-in for StartApp SDK's com.startapp.android.publish.Ad: an ad that loads and shows.

public class Ad {
}
