/*
 * Drives the eraser and background-merge screens under Robolectric and checks the pixels they
 * produce. Helpers build solid bitmaps, write a blue 60x40 PNG to external storage, send a
 * one-stroke touch sequence to the erase view, and pick rows from popup menus found in the window
 * list. Bitmaps pass between screens through static fields such as EraseBackround.resultBitmap and
 * StickerFragment.pendingBitmap, so tests set or read those fields directly. Work posted to the
 * main looper runs only when idle() or await() drains it, so each step that starts work is
 * followed by one of them.
 */
package com.xinlan.imageeditlibrary.editimage;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.EraserFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/** Eraser in the editor and the cut-out's way through BitmapMerger. */
@RunWith(RobolectricTestRunner.class)
public class EraseTest {
    /**
     * Robolectric's external storage root. picture() writes here, and the save test looks for its
     * output in folders below it.
     */
    final File ext = Environment.getExternalStorageDirectory();

    static void idle() {
        // Runs every task queued on the paused main looper now, so work posted by a click handler
        // finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times with a 10 ms sleep each round, about five seconds, and idles the
        // looper each time so results posted from other threads arrive. On timeout it just
        // returns, and the next assertion fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    static Bitmap solid(int w, int h, int color) {
        // ARGB_8888 keeps an alpha channel, which the erase assertions read with >>> 24.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A blue 60x40 PNG in external storage. */
    Uri picture() throws Exception {
        // Every call uses the same name, so a second call overwrites the first file.
        File f = new File(ext, "p.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG at quality 100 is lossless, so every decoded pixel is exactly Color.BLUE, which
            // has() depends on.
            solid(60, 40, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    static ListView list(View v) {
        // Depth-first search that returns the first ListView under v, or null when there is none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** A finger across the middle of the erase view, then done. */
    static void eraseAndDone(android.app.Activity a) {
        // Idling first lets the view get laid out, so getWidth and getHeight are non-zero when the
        // stroke coordinates are computed.
        idle();
        View v = a.findViewById(R.id.erase_view);
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act[i], i == 0 ? 0 : v.getWidth(), v.getHeight() / 2f, 0));
        a.findViewById(R.id.done).performClick();
        idle();
    }

    static boolean has(Bitmap b, int color) {
        // Copies all pixels into one array and compares them by exact ARGB equality, so a blended
        // colour does not count as a match.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return IntStream.of(px).anyMatch(p -> p == color);
    }

    /** Chooses "edit" in a sticker's menu. */
    static void edit(EditImageActivity a) {
        idle();
        // Showing the menu adds a popup window, which is taken to be the last entry in the window
        // manager's list.
        a.stickerFragment.showStickerMenu("stickers/hats/hats1.png", a.stickerView);
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = list(windows.get(windows.size() - 1));
        // Position 1 selects the second row, which the helper's comment names as edit.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
    }

    @Test
    public void editErasesStrokeOfPlacedSticker() throws Exception {
        EditImageActivity a = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        edit(a);
        eraseAndDone(a);
        // The first sticker in the bank is the one opened for editing, and its bitmap now holds
        // the erased result.
        Bitmap b = a.stickerView.getBank().values().iterator().next().bitmap;
        // Shifting right by 24 leaves only the alpha byte, so 0 means the stroke cleared this
        // pixel fully. Pixel (48, 10) must still match pendingBitmap.
        assertEquals(0, b.getPixel(48, 48) >>> 24);
        assertEquals(StickerFragment.pendingBitmap.getPixel(48, 10), b.getPixel(48, 10));
        // Pressing done must also remove the eraser fragment from its container.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.eraser));
    }

    @Test
    public void editAfterStateIsSavedOpensEraser() {
        ActivityController<EditImageActivity> c = Robolectric.buildActivity(EditImageActivity.class).setup();
        // State is saved and the activity stopped before the menu choice. The eraser must still
        // appear once the activity starts and resumes again.
        c.pause().saveInstanceState(new Bundle()).stop();
        edit(c.get());
        c.start().resume();
        idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.eraser) instanceof EraserFragment);
    }

    @Test
    public void doneOpensMergerWithCutOut() throws Exception {
        EraseBackround e = Robolectric.buildActivity(EraseBackround.class, new Intent().setData(picture())).setup().get();
        eraseAndDone(e);
        // The intent EraseBackround started is reused to build the merger, as the system would do.
        BitmapMerger m = Robolectric.buildActivity(BitmapMerger.class, shadowOf(e).getNextStartedActivity()).setup().get();
        Bitmap cut = m.stickerPanel.getBank().values().iterator().next().bitmap;
        // The merger must hold the same object, not a copy, because the cut-out reaches it through
        // the static field.
        assertSame(EraseBackround.resultBitmap, cut);
        // Pixel (30, 20) is the centre of the 60x40 picture, and the stroke crosses it at half
        // height.
        assertEquals(0, cut.getPixel(30, 20) >>> 24);
        // Apply and save stay disabled until a background picture is chosen.
        assertFalse(m.findViewById(R.id.apply).isEnabled());
        assertFalse(m.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void backgroundApplySave() throws Exception {
        // Setting the static field directly gives the merger a red cut-out without going through
        // the eraser.
        EraseBackround.resultBitmap = solid(300, 300, Color.RED);
        BitmapMerger m = Robolectric.buildActivity(BitmapMerger.class).setup().get();
        ShadowActivity s = shadowOf(m);
        m.findViewById(R.id.chng_background).performClick();
        // A cancelled pick must leave apply disabled.
        s.receiveResult(s.getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        assertFalse(m.findViewById(R.id.apply).isEnabled());
        m.findViewById(R.id.chng_background).performClick();
        s.receiveResult(s.getNextStartedActivityForResult().intent, RESULT_OK, new Intent().setData(picture()));
        // An accepted pick starts the crop activity. The test builds that activity from the intent
        // and feeds its result code and intent back to the merger.
        Intent crop = s.getNextStartedActivity();
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        s.receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The background loads asynchronously, so the test waits for the field to be set.
        await(() -> m.bitmap != null);
        assertNotNull(m.mainImage.getDrawable());
        assertTrue(new File(ext, "Z002/background.jpg").exists());
        assertTrue(m.findViewById(R.id.apply).isEnabled());

        Bitmap background = m.bitmap;
        m.findViewById(R.id.apply).performClick();
        // Apply replaces m.bitmap with a new object, and the merged result must contain both the
        // red cut-out and the blue background exactly.
        await(() -> m.bitmap != background);
        assertTrue(has(m.bitmap, Color.RED) && has(m.bitmap, Color.BLUE));

        m.findViewById(R.id.save).performClick();
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        // The permission is granted first. The callback is then delivered by hand, with 0
        // (PERMISSION_GRANTED), for the request code the activity used.
        m.onRequestPermissionsResult(s.getLastRequestedPermission().requestCode, perm, new int[]{0});
        await(m::isFinishing);
        File[] out = new File(ext, "Makeup").listFiles();
        // Exactly one file must be written, it must be a JPEG, and its path must be returned as
        // extra_output and passed to the media scanner.
        assertEquals(1, out.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(out[0].getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(out[0].getPath(), s.getResultIntent().getStringExtra("extra_output"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out[0].getPath()));
    }

    @Test
    public void backAsksBeforeLeaving() {
        EraseBackround.resultBitmap = solid(10, 10, Color.RED);
        BitmapMerger m = Robolectric.buildActivity(BitmapMerger.class).setup().get();
        // The negative button is tried first because the activity is finishing after the positive
        // one. Each pass checks that only the positive button finishes it.
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            m.findViewById(R.id.back).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
            idle();
            assertEquals(which == AlertDialog.BUTTON_POSITIVE, m.isFinishing());
        }
    }
}
