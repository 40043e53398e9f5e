/*
 * Composes an erased cut-out over a background chosen from the gallery, then saves the result.
 * onCreate places EraseBackround.resultBitmap on the sticker panel. The background button runs a
 * gallery pick and then the cropper, and LoadImageTask decodes the cropped file at about half
 * screen size, shows it, writes a copy to disk and enables apply. Apply runs StickerDrawTask,
 * which draws the panel's stickers onto the background and swaps in the combined bitmap. Save
 * first checks storage permission and may show an interstitial ad, then writes the bitmap to
 * outputPath and returns that path. Button enabled states enforce this order, and the `bitmap`
 * field is the single current image that each step replaces.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import permissions.helper.base.app.PermissionActivity;
import permissions.helper.base.app.PermissionCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.drawing.ImageDrawTask;
import com.xinlan.imageeditlibrary.editimage.util.ImageSaver;
import com.xinlan.imageeditlibrary.editimage.util.MediaScanHelper;
import com.xinlan.imageeditlibrary.editimage.view.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageZoomConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

public class BitmapMerger extends PermissionActivity {

    // Pick action
    private static final int PICK_IMAGE = 1;
    public ImageViewTouch mainImage;
    StickerView stickerPanel;
    public TextStickerView textStickerPanel;

    /**
     * The current background or composite image. Each replacement recycles the previous one, so
     * old references must not be used after a swap.
     */
    public Bitmap bitmap;
    private LoadImageTask loadTask;
    private SaveImageTask saveTask;
    String imagePath;
    /**
     * Only ever set to 0 here. A crop result is loaded as the background only while it is 0.
     */
    private int pickMode;
    String outputPath;
    public InterstitialAd adView;

    /**
     * The screen is halved for the decode bounds. For example, a 1080x1920 display passes 540x960
     * to ImageSaver.loadBitmap.
     */
    private int halfWidth;
    private int halfHeight;
    private StickerDrawTask drawTask;
    Bitmap sourceBitmap;

    private ImageView backgroundButton;
    private ImageView saveButton;
    private ImageView applyButton;
    private ImageView backButton;
    /**
     * Set only after a successful save. onBackPressed reads it to decide whether to return the
     * result or ask for confirmation.
     */
    protected boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_merger);

        initAds();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        halfWidth = dm.widthPixels / 2;
        halfHeight = dm.heightPixels / 2;

        stickerPanel = (StickerView) findViewById(R.id.sticker_panel);
        textStickerPanel = (TextStickerView) findViewById(R.id.text_sticker_panel);

        backgroundButton = (ImageView) findViewById(R.id.chng_background);
        saveButton = (ImageView) findViewById(R.id.save);
        // Save and apply start disabled and dimmed to half alpha until a background is loaded and
        // applied.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.5f);
        applyButton = (ImageView) findViewById(R.id.apply);
        applyButton.setEnabled(false);
        applyButton.setAlpha(0.5f);
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        backButton = (ImageView) findViewById(R.id.back);

        // Takes the cut-out produced by the EraseBackround screen through its static field.
        sourceBitmap = EraseBackround.resultBitmap;

        // The output name is fixed once, from the current time in milliseconds. Every save from
        // this activity instance therefore writes the same file.
        final File path = new File(Environment.getExternalStorageDirectory() + "/Makeup/");
        path.mkdirs();
        outputPath = Environment.getExternalStorageDirectory() + "/Makeup/"
                + Long.toString(System.currentTimeMillis()) + ".jpg";

        stickerPanel.addSticker(sourceBitmap);

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing a new background disables save again, so the stickers must be reapplied
                // before saving.
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
                pickMode = 0;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE);

            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After apply, only save stays active. Apply and background are locked, so the
                // composite cannot be rebuilt on this screen.
                saveButton.setEnabled(true);
                saveButton.setAlpha(1f);
                applyButton.setEnabled(false);
                applyButton.setAlpha(0.5f);
                backgroundButton.setEnabled(false);
                backgroundButton.setAlpha(0.5f);

                applyStickers();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs write access to external storage. The three callbacks handle grant,
                // plain denial and permanent denial.
                checkPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // If an ad is ready, the save is deferred until the ad closes; otherwise
                        // it runs at once. Either way a new ad load is started for the next save.
                        if (adView.isLoaded()) {
                            adView.show();
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    saveImage();
                                }
                            });

                        } else {
                            saveImage();
                        }
                        requestAd();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(BitmapMerger.this, "Application might not run without this permission", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onPermanentlyDenied() {
                        showPermissionDialog();
                    }
                });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Cancels any earlier draw so only the latest one delivers a result. It then draws the
     * stickers over the current bitmap.
     */
    private void applyStickers() {
        if (drawTask != null) {
            drawTask.cancel(true);
        }
        drawTask = new StickerDrawTask(this);
        drawTask.execute(new Bitmap[]{bitmap});
    }


    /**
     * This is a two-step flow: a gallery pick opens the cropper, and the cropper's output file
     * becomes the background. Any result other than OK or the crop step's error, such as a
     * cancelled pick, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            return;
        }

        // On OK, the request code picks the step. On a crop error, the result code itself is used
        // as the case key, so a failed crop reaches the error-toast case below.
        switch (resultCode == RESULT_OK ? requestCode : resultCode) {
            case PICK_IMAGE: {
                try {
                    Uri mImageUri = data.getData();
                    if (mImageUri == null) {
                        Toast.makeText(this, "Error in loading image from Gallery. Please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Opens the cropper on the picked image with guidelines shown. Its result
                    // comes back here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(mImageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                } catch (Exception e) {
                    Log.e("Gallery Image loading", "Error while creating temp file", e);
                }
            }
            break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    Uri mImageUri = result.getUri();

                    if (mImageUri == null) {
                        Toast.makeText(this, "Error while cropping image. Please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (pickMode == 0) {
                        // The path component of the cropper's output URI is handed to loadImage as
                        // a file path.
                        String osString = mImageUri.getPath();
                        System.out.println("Eraser " + osString);
                        loadImage(osString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE: {
                Toast.makeText(this, "Error in loading image please try again!", Toast.LENGTH_LONG).show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute. Cancelling the previous
     * load therefore keeps its result from overwriting the newer one.
     */
    public void loadImage(String filepath) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadImageTask();
        loadTask.execute(new String[]{filepath});
    }

    /**
     * A null bitmap is ignored and leaves the current one in place. Otherwise the old bitmap is
     * recycled unless already recycled, and the new one is shown fit to the screen.
     */
    public void setBitmap(Bitmap newBit) {
        if (newBit == null) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = newBit;
        mainImage.setImageBitmap(bitmap);
        mainImage.setDisplayType(ImageZoomConfig.DisplayType.FIT_TO_SCREEN);
    }


    /**
     * Writes the current bitmap on a background thread. Any save still running is cancelled first.
     */
    protected void saveImage() {
        System.out.println("Eraser  doSaveImage");
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveImageTask();
        saveTask.execute(new Bitmap[]{bitmap});

    }


    /**
     * Returns outputPath under "extra_output" with RESULT_OK and closes the activity. It is
     * reached after a successful save and from back-press once saved.
     */
    protected void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("extra_output", outputPath);
        MediaScanHelper.scanFile(this, outputPath);
        Toast.makeText(this, "Image Saved: " + outputPath, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, result);
        finish();
    }


    private final class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // imagePath is written from the background thread. It records the file most recently
            // requested for loading.
            imagePath = params[0];
            return ImageSaver.loadBitmap(params[0], halfWidth, halfHeight);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The old background is recycled before the new one replaces it, and System.gc is only
            // a hint to free its memory.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }

            bitmap = result;
            // A copy of each loaded background is written to disk before it is shown. Apply
            // becomes available only at this point.
            saveBackgroundFile(result);
            mainImage.setImageBitmap(result);
            mainImage.setDisplayType(ImageZoomConfig.DisplayType.FIT_TO_SCREEN);
            applyButton.setEnabled(true);
            applyButton.setAlpha(1f);
        }
    }

    /**
     * Builds the dialog but does not show it; showing it is left to the caller.
     */
    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        return dialog;
    }

    private final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

        protected Boolean doInBackground(Bitmap... params) {
            // An empty output path yields false, which leads to the save_error toast in
            // onPostExecute.
            if (TextUtils.isEmpty(outputPath))
                return false;
            System.out.println("Eraser SaveImageTask");
            return ImageSaver.saveBitmap(params[0], outputPath);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                saved = true;
                finishWithResult();
            } else
                Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
        }
    }

    /**
     * Overwrites Z002/background.jpg on external storage with PNG-compressed data; PNG is
     * lossless, so the quality value 100 has no effect. Write errors are only printed, and the
     * stream is closed in finally whether or not compress succeeded.
     */
    private void saveBackgroundFile(Bitmap bm) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/Z002/");
        directory.mkdirs();
        File mypath = new File(directory, "background.jpg");
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies the overlay for ImageDrawTask. It draws the sticker panel's items onto the canvas
     * and then installs the result.
     */
    private final class StickerDrawTask extends ImageDrawTask {

        public StickerDrawTask(BitmapMerger activity) {
            super(activity);
        }

        @Override
        public void drawOverlay(Canvas canvas, Matrix m) {
            // getBank returns a LinkedHashMap, so stickers are drawn in insertion order and later
            // ones land on top.
            LinkedHashMap<Integer, StickerItem> addItems = stickerPanel.getBank();
            for (Integer id : addItems.keySet()) {
                StickerItem item = addItems.get(id);
                // postConcat changes each item's own matrix in place, appending m after the item's
                // existing transform before drawing.
                item.matrix.postConcat(m);
                canvas.drawBitmap(item.bitmap, item.matrix, null);
            }
        }

        @Override
        public void onDrawn(Bitmap image) {
            // The panel is cleared so the stickers, now part of the image, are not shown twice.
            // setBitmap then recycles the previous background.
            stickerPanel.clear();

            setBitmap(image);
        }
    }

    /**
     * After a save, back returns the saved path. Otherwise a non-cancelable dialog asks first, and
     * confirming finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        if (isSaved()) {
            finishWithResult();
        } else {
            AlertDialog.Builder b2 = new AlertDialog.Builder(this);
            b2.setMessage(R.string.exit_without_save).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog exitDialog = b2.create();
            exitDialog.show();
        }

    }

    /**
     * Shown on permanent denial, when the system will no longer prompt. OK opens this app's
     * settings through openAppSettings.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.messageperm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener
                () {
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(BitmapMerger.this);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Starts loading a fresh interstitial. The save handler checks isLoaded before showing it.
     */
    public void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Creates the interstitial and starts its first load. The save handler later replaces this
     * listener with one that saves when the ad closes.
     */
    public void initAds() {
        adView = new InterstitialAd(this);
        adView.setAdUnitId(AdConstants.INTERSTITIAL_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        requestAd();
    }

    public boolean isSaved() {
        return saved;
    }
}
