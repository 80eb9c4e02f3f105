/*
 * Callback contract that receives the resulting string once an encoding step finishes.
 */
package com.selmevex.async.interfaces;

public interface StringCoderListener {

    void onCodingComplete(String code);
}
