package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture being edited as its display type says. Overlays drawn over this view map
 * onto the picture through the inverse of getImageViewMatrix().
 */
public class ImageViewTouch extends ImageView {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisplayType(ImageZoomConfig.DisplayType.FIT_TO_SCREEN);
    }

    public void setDisplayType(ImageZoomConfig.DisplayType type) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A copy of the matrix that maps the picture onto this view.
     */
    public Matrix getImageViewMatrix() {
        return new Matrix(getImageMatrix());
    }
}
