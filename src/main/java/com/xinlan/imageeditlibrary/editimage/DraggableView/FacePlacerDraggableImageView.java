package com.xinlan.imageeditlibrary.editimage.DraggableView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.editimage.fragment.FrameFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * An image view that draws its draggable items over its own image, each with its current matrix,
 * and moves the item under the finger. While a finger is down the view comes in front of the
 * frame; when it is lifted the frame comes back in front.
 */
public class FacePlacerDraggableImageView extends ImageView {
    private final List<DraggableItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private DraggableItem touchedItem;
    private float downX, downY;

    public FacePlacerDraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the item, fitted into the view's image and centred on it, and returns its id.
     */
    public int addItem(DraggableItem item) {
        item.setCurrentMatrix(fitMatrix(item));
        item.setIndex(items.size());
        items.add(item);
        invalidate();
        return item.getIndex();
    }

    /**
     * Puts the item in place of the one with the given id, fitted as addItem does.
     */
    public void setItem(DraggableItem item, int id) {
        item.setCurrentMatrix(fitMatrix(item));
        item.setIndex(id);
        items.set(id, item);
        invalidate();
    }

    private Matrix fitMatrix(DraggableItem item) {
        Drawable image = getDrawable();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight()),
                new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight()),
                Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableItem item : items) {
            canvas.drawBitmap(item.bitmap, item.getCurrentMatrix(), paint);
        }
    }

    /**
     * The topmost item whose drawn bitmap covers the point, or null.
     */
    private DraggableItem itemAt(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            DraggableItem item = items.get(i);
            RectF bounds = new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());
            item.getCurrentMatrix().mapRect(bounds);
            if (bounds.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchedItem = itemAt(downX, downY);
                if (touchedItem != null) {
                    touchedItem.setSelected(true);
                    touchedItem.setSavedMatrix(touchedItem.getCurrentMatrix());
                }
                FrameFragment.bringCanvasToFront(getContext());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedItem != null) {
                    Matrix matrix = new Matrix(touchedItem.getSavedMatrix());
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    touchedItem.setCurrentMatrix(matrix);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedItem != null) {
                    touchedItem.setSelected(false);
                    touchedItem = null;
                }
                FrameFragment.bringFrameToFront(getContext());
                return true;
        }
        return super.onTouchEvent(event);
    }
}
