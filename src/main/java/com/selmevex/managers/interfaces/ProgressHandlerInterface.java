/*
 * Callback that reports progress as a count completed out of a total.
 */
package com.selmevex.managers.interfaces;

public interface ProgressHandlerInterface<T> {

    public void onProgress(int progress, int outOf);

}
