package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written (issue 9)
public class EraseBackround extends AppCompatActivity {
    public static Bitmap resultBitmap;
}
