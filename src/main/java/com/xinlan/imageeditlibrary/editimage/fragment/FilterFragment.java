/*
 * Previews mainBitmap through a chosen colour matrix and keeps that preview until apply or back.
 * showTool(2) ties the apply button to this page. onClick matches the clicked id against
 * FILTER_BUTTONS and uses the matrix at the same index. applyFilter hands preview to
 * replaceBitmap, which ignores null, so applying before any filter is chosen changes nothing.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * Filter panel: each button shows the picture through one colour filter; apply makes the shown
 * picture the one being edited.
 */
public class FilterFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Must line up with FILTERS: the button at index i applies the matrix at index i.
     */
    private static final int[] FILTER_BUTTONS = {R.id.filter_grey, R.id.filter_sepia, R.id.filter_invert};
    /**
     * Each row is a 4x5 ColorMatrix in row-major order (R, G, B and A rows; the fifth column adds
     * an offset). In the last matrix each channel c becomes 255 - c, so 200 becomes 55. The first
     * gives every channel the same weighted sum of red, green and blue, a grey.
     */
    private static final float[][] FILTERS = {
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}};

    private View rootView;
    /**
     * The picture as the chosen filter shows it; null until a filter is chosen.
     */
    private Bitmap preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_image_filter, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.filter_back).setOnClickListener(this);
        for (int id : FILTER_BUTTONS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onShow() {
        showTool(2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_back) {
            preview = null;
            backToMain();
            return;
        }
        for (int i = 0; i < FILTER_BUTTONS.length; i++) {
            if (v.getId() == FILTER_BUTTONS[i]) {
                // Always filters mainBitmap, never the previous preview, so clicking filters one
                // after another does not stack them.
                preview = render(EditImageActivity.mainBitmap, new ColorMatrix(FILTERS[i]));
                activity.mainImage.setImageBitmap(preview);
            }
        }
    }


    public void applyFilter() {
        activity.replaceBitmap(preview);
    }

    /**
     * A new bitmap of the source drawn through the colour matrix.
     */
    static Bitmap render(Bitmap source, ColorMatrix matrix) {
        // Draws into a fresh ARGB_8888 bitmap, so the source bitmap is left untouched.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
