package com.facebook;

// Stand-in for Facebook SDK's com.facebook.FacebookException.

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
