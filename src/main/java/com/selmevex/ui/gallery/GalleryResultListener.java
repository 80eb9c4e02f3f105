/*
 * Callback that delivers the gallery picker's outcome and the final selected images.
 */
package com.selmevex.ui.gallery;

import java.util.ArrayList;

public interface GalleryResultListener {
    enum Result{FINISH, CANCELED, SEND}

    void onGalleryImagesSelected(Result result, ArrayList<GalleryImage> selectedImages);
}
