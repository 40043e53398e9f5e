package com.xinlan.imageeditlibrary.editimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.EraserFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;
import com.xinlan.imageeditlibrary.editimage.util.ImageSaver;

/**
 * Cuts a picture out: the picture given as intent data goes into the eraser, and on done the
 * erased picture is kept in resultBitmap and BitmapMerger opens to place it over a background.
 */
public class EraseBackround extends AppCompatActivity implements EditFragmentListener {
    public static Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_backround);
        EraserFragment.setEditFragmentListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        StickerFragment.pendingBitmap = ImageSaver.loadBitmap(getIntent().getData().getPath(),
                dm.widthPixels, dm.heightPixels);
        // Not on the back stack: the eraser stays this screen's content when BitmapMerger returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.eraser, new EraserFragment())
                .commit();
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        resultBitmap = bitmap;
        startActivity(new Intent(this, BitmapMerger.class));
    }
}
