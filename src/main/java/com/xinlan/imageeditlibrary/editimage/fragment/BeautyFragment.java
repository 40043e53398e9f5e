package com.xinlan.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * Beauty panel: a smoothing and a whitening strength, shown on the picture as they are set; apply
 * makes the shown picture the one being edited.
 */
public class BeautyFragment extends BaseEditFragment implements SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private SeekBar smoothSeekBar;
    private SeekBar whiteSeekBar;
    /**
     * The picture as the two strengths show it; null until one is set.
     */
    private Bitmap preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_image_beauty, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smoothSeekBar = (SeekBar) rootView.findViewById(R.id.smooth_seekbar);
        whiteSeekBar = (SeekBar) rootView.findViewById(R.id.white_seekbar);
        smoothSeekBar.setOnSeekBarChangeListener(this);
        whiteSeekBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.beauty_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview = null;
                backToMain();
            }
        });
    }

    @Override
    public void onShow() {
        showTool(7);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Whitening moves every channel towards 255, by up to half the way.
        float k = whiteSeekBar.getProgress() / 20f;
        ColorMatrix whitening = new ColorMatrix(new float[]{
                1 - k, 0, 0, 0, 255 * k, 0, 1 - k, 0, 0, 255 * k, 0, 0, 1 - k, 0, 255 * k, 0, 0, 0, 1, 0});
        preview = FilterFragment.render(smooth(EditImageActivity.mainBitmap, smoothSeekBar.getProgress()), whitening);
        activity.mainImage.setImageBitmap(preview);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void applyBeauty() {
        activity.replaceBitmap(preview);
    }

    /**
     * A box blur: each pixel becomes the mean of the pixels up to radius away, across and then down
     * (the edge pixels repeat past the border).
     */
    static Bitmap smooth(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blurPass(blurPass(pixels, w, h, radius, true), w, h, radius, false);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int[] blurPass(int[] in, int w, int h, int radius, boolean across) {
        int[] out = new int[in.length];
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int px = across ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int py = across ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = in[py * w + px];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                }
                out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        return out;
    }
}
