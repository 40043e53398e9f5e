/*
 * Adapts BaseSaveTask for BitmapMerger by forwarding its two hooks to drawOverlay and onDrawn, and
 * taking the view-to-image matrix from the merger's mainImage.
 */
package com.xinlan.imageeditlibrary.editimage.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.xinlan.imageeditlibrary.editimage.BitmapMerger;

/**
 * BaseSaveTask's work for BitmapMerger: its overlay is drawn onto a copy of its background.
 */
public abstract class ImageDrawTask extends BaseSaveTask {

    public ImageDrawTask(BitmapMerger activity) {
        // The matrix is inverted here, so create the task only after mainImage shows the picture
        // at its final zoom.
        super(activity.mainImage);
    }

    @Override
    public void drawStickers(Canvas canvas, Matrix viewToImage) {
        drawOverlay(canvas, viewToImage);
    }

    @Override
    public void onMergeResult(Bitmap result) {
        onDrawn(result);
    }

    public abstract void drawOverlay(Canvas canvas, Matrix viewToImage);

    public abstract void onDrawn(Bitmap image);
}
