/*
 * Callback reporting whether an operation succeeded together with its typed result object.
 */
package com.selmevex.managers.interfaces;

public interface ResponseHandlerInterface<T> {
    public void onComplete(Boolean success, T responseObject);
}
