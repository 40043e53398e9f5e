package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the placed stickers in the order they were added, draws each through its matrix and moves
 * the one under the finger. Undo takes back the last sticker placed; redo puts it back.
 */
public class StickerView extends View {
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private final Deque<StickerItem> undone = new ArrayDeque<>();
    private int nextId;
    private StickerItem dragged;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places a sticker in the middle of the view, above the others. A null bitmap adds nothing.
     * Before the view is laid out its size is 0: the sticker is centred on the origin and moved to
     * the middle by onSizeChanged.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        undone.clear();
        put(new StickerItem(bitmap, matrix));
    }

    private void put(StickerItem item) {
        bank.put(++nextId, item);
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void clear() {
        bank.clear();
        undone.clear();
        invalidate();
    }

    public void undo() {
        if (bank.isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>(bank.keySet());
        undone.push(bank.remove(ids.get(ids.size() - 1)));
        invalidate();
    }

    public void redo() {
        if (!undone.isEmpty()) {
            put(undone.pop());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            for (StickerItem item : bank.values()) {
                item.matrix.postTranslate(w / 2f, h / 2f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (StickerItem item : bank.values()) {
                    if (item.contains(x, y)) {
                        dragged = item;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            default:
                dragged = null;
                break;
        }
        lastX = x;
        lastY = y;
        return dragged != null;
    }
}
