package com.xinlan.imageeditlibrary.editimage.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;

/**
 * Off the main thread, draws an overlay onto a copy of the picture it is given, through the
 * matrix that maps the view showing the picture onto the picture, then hands the copy back on the
 * main thread.
 */
public abstract class BaseSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Matrix viewToImage = new Matrix();

    public BaseSaveTask(EditImageActivity activity) {
        this(activity.mainImage);
    }

    BaseSaveTask(ImageViewTouch imageView) {
        imageView.getImageViewMatrix().invert(viewToImage);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        drawStickers(new Canvas(result), viewToImage);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        onMergeResult(result);
    }

    public abstract void drawStickers(Canvas canvas, Matrix viewToImage);

    public abstract void onMergeResult(Bitmap result);
}
