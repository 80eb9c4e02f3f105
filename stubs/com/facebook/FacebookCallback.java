package com.facebook;

// Stand-in for Facebook SDK's com.facebook.FacebookCallback.

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
