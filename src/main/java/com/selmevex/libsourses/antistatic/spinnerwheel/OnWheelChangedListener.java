package com.selmevex.libsourses.antistatic.spinnerwheel;

/**
 * Told each time the wheel's current item changes, by touch or by setCurrentItem.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel that changed
     * @param oldValue the item index before
     * @param newValue the item index now
     */
    void onChanged(WheelVerticalView wheel, int oldValue, int newValue);
}
