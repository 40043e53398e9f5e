package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that an edit step (such as the eraser) has finished with.
 */
public interface EditFragmentListener {
    void onBitmapChanged(Bitmap bitmap);
}
