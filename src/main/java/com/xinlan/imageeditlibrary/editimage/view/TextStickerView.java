/*
 * Draws one line of text in one paint, centred on the view, either as the view's own drawing or
 * onto any canvas a caller passes to drawText, so the same placement can be reproduced elsewhere.
 * setText and setTextColor change that shared state and ask for a redraw.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one line of text in one colour, centred over the picture.
 */
public class TextStickerView extends View {
    /**
     * Multiplied by the display density in the constructor, so at density 2 the paint's text size
     * is 64 pixels.
     */
    private static final float TEXT_SIZE_DP = 32;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so drawText draws nothing until setText is called.
     */
    private String text = "";

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TEXT_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    /**
     * Draws the text in the middle of this view's bounds, in this view's coordinates.
     */
    public void drawText(Canvas canvas) {
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically: with ascent -30 and descent 8 on a view 100 high, the baseline is 50 - (-22
        // / 2) = 61.
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }
}
