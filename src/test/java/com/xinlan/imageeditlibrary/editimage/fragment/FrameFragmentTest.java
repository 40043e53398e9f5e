/*
 * Tests the frame screen reached from the editor's save control. It covers picking frames,
 * dragging the picture inside the frame, and saving the framed result as a JPEG into an album
 * folder under external storage. open() writes a cyan 100x100 PNG, starts the editor on it and
 * clicks save; save() and dragAndSave() grant storage, mount it, drag, press OK and wait for the
 * MaterialDialog that follows. Tests then check the saved file against the screen, the result
 * intent, the toast, the media scanner and the dialog's buttons, plus a rotation mid-save, a
 * denied permission and unmounted storage.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FrameFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved pictures are looked for in this folder, and tests count its entries.
     */
    private final File album = new File(Environment.getExternalStorageDirectory(), "Helloween Photo Editor");
    private File picture;
    /**
     * Kept so that a test can recreate the editor later.
     */
    private ActivityController<EditImageActivity> editor;

    /** The editor on a cyan picture, its save control clicked. */
    private Activity open() throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.CYAN);
        picture = new File(app.getCacheDir(), "p.png");
        // The picture is written to the cache dir and reaches the editor as the intent's data Uri.
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        editor = Robolectric.buildActivity(EditImageActivity.class, new Intent().setData(Uri.fromFile(picture))).setup();
        Activity a = editor.get();
        a.findViewById(R.id.save).performClick();
        idle();
        return a;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View v, int action, float x) {
        // Every touch is at y = 150, the same row the pixel checks sample, and every event uses
        // time 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 150, 0));
    }

    private static int pixel(View v, int x) {
        // Draws the view, with its children, into a bitmap of its own size, then samples the pixel
        // at (x, 150).
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, 150);
    }

    private static <T> T await(java.util.concurrent.Callable<T> c) throws Exception {
        // Calls c up to 500 times, idling and sleeping 10 ms in between, and returns the first
        // non-null result. After about five seconds it fails with an AssertionError rather than
        // returning.
        for (int i = 0; i < 500; i++) {
            T t = c.call();
            if (t != null) return t;
            idle();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void tapChangesFrameAndDragMovesPictureOnly() throws Exception {
        Activity a = open();
        final RecyclerView list = a.findViewById(R.id.frameList);
        assertEquals(14, list.getAdapter().getItemCount());
        // Waits until the first row's image has a drawable before tapping.
        await(() -> ((ImageView) list.getChildAt(0)).getDrawable());
        View third = list.getChildAt(2);
        // This is the centre of the third row in the list's coordinates. A down and an up 50 ms
        // apart there act as a tap.
        float x = third.getX() + third.getWidth() / 2f, y = third.getY() + third.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        ViewGroup layout = a.findViewById(R.id.frameLayout);
        touch(layout, MotionEvent.ACTION_DOWN, 150);
        touch(layout, MotionEvent.ACTION_MOVE, 250);
        // Samples are taken both mid-drag and after release, so the test sees what the layout
        // draws while the finger is down and after it lifts.
        assertEquals(Color.CYAN, pixel(layout, 280));
        touch(layout, MotionEvent.ACTION_UP, 250);
        assertEquals(Color.BLUE, pixel(layout, 280));
        assertEquals(Color.BLUE, pixel(layout, 10));
        assertEquals(Color.WHITE, pixel(layout, 60));
        assertEquals(Color.CYAN, pixel(layout, 150));
    }

    /** Grants storage, drags the picture right so that x = 60 holds none, clicks OK and waits for the promo dialog. */
    private MaterialDialog save(Activity[] out) throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Storage is reported as mounted so the save can proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = out[0] = open();
        return dragAndSave(a, 150, 250, null);
    }

    private MaterialDialog dragAndSave(Activity a, float from, float to, MaterialDialog last) throws Exception {
        ViewGroup layout = a.findViewById(R.id.frameLayout);
        touch(layout, MotionEvent.ACTION_DOWN, from);
        touch(layout, MotionEvent.ACTION_MOVE, to);
        touch(layout, MotionEvent.ACTION_UP, to);
        a.findViewById(R.id.ok).performClick();
        // last excludes a dialog that was already shown, so a second save waits for a new one.
        // Passing null accepts the first MaterialDialog seen.
        return await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != last
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void okSavesFramedJpegAndPromoOkOpensStore() throws Exception {
        Activity[] a = new Activity[1];
        MaterialDialog promo = save(a);
        File[] files = album.listFiles();
        // Exactly one file must be written: a JPEG with the frame layout's width and height.
        assertEquals(1, files.length);
        String path = files[0].getPath();
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, o);
        View layout = a[0].findViewById(R.id.frameLayout);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(layout.getWidth(), o.outWidth);
        assertEquals(layout.getHeight(), o.outHeight);
        View screen = a[0].getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        // The on-screen pixel at the layout's (60, 150) is compared in red only, with a tolerance
        // of 8 to allow for JPEG loss.
        assertEquals(Color.red(shown.getPixel(at[0] + 60, at[1] + 150)),
                Color.red(saved.getPixel(60, 150)), 8);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertEquals("Image Saved: " + path, ShadowToast.getTextOfLatestToast());
        ShadowActivity sa = shadowOf(a[0]);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        Intent result = sa.getResultIntent();
        assertEquals(picture.getPath(), result.getStringExtra("file_path"));
        assertEquals(path, result.getStringExtra("extra_output"));
        // The default of true makes a missing image_is_edit extra fail this check.
        assertFalse(result.getBooleanExtra("image_is_edit", true));

        // The positive button must start an activity with the store page and finish the editor.
        promo.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                sa.getNextStartedActivity().getDataString());
        assertTrue(a[0].isFinishing());
    }

    @Test
    public void promoCancelFinishes() throws Exception {
        Activity[] a = new Activity[1];
        save(a).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button must finish the activity without starting anything.
        assertTrue(a[0].isFinishing());
        assertNull(shadowOf(a[0]).getNextStartedActivity());
    }

    @Test
    public void secondSaveAfterPromoIsDismissedTakesTheNewPosition() throws Exception {
        Activity[] a = new Activity[1];
        MaterialDialog promo = save(a);
        promo.cancel();
        // After the first dialog is cancelled, dragging back from 250 to 150 and saving again must
        // put cyan (red 0) at x 60 in the file read afterwards.
        dragAndSave(a[0], 250, 150, promo);
        assertEquals(0, Color.red(BitmapFactory.decodeFile(album.listFiles()[0].getPath()).getPixel(60, 150)), 8);
    }

    @Test
    public void saveEndingAfterRotationLeavesNoCrash() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open().findViewById(R.id.ok).performClick();
        // The activity is recreated right after OK, while the save may still be running.
        editor.recreate();
        java.util.concurrent.CountDownLatch saved = new java.util.concurrent.CountDownLatch(1);
        // A task queued on AsyncTask's serial executor runs only after the tasks queued ahead of
        // it, so awaiting the latch waits out any save work queued there. The idle then delivers
        // whatever that work posted.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        saved.await();
        idle();
        assertEquals(1, album.list().length);
    }

    @Test
    public void deniedOrUnmountedWritesNothing() throws Exception {
        // The package manager is told that a rationale should be shown for the storage permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Activity a = open();
        a.findViewById(R.id.ok).performClick();
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Application might not run without this permission", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With the permission now granted but storage unmounted, OK must show an AlertDialog with
        // the storage message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        a.findViewById(R.id.ok).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage is not available!", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Neither path may write anything into the album.
        assertEquals(0, album.list().length);
    }
}
