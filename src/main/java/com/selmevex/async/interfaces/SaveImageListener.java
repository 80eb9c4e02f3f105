/*
 * Callback contract that receives the file path of a finished image save.
 */
package com.selmevex.async.interfaces;

public interface SaveImageListener {

    void onSaveComplete(String path);
}
