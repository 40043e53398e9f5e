/*
 * Robolectric tests of the album flow: pictures written to external storage and registered through
 * a content provider appear in the album grid, and tapping one opens it full screen with delete
 * and share actions. Each test builds the home activity, presses the album button, starts the
 * album activity from the intent that press issued, and then idles the main looper so posted work
 * runs before anything is asserted. The fields gallery and pic hold the album activity and the
 * picture from the latest open and tapPicture, and the later helpers rely on them.
 */
package com.teltetia.style.stickers;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mediastore.standin.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * The album folder sits directly under external storage, and a picture elsewhere under root
     * must not be listed.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private final File album = new File(root, "Helloween Photo Editor");
    private ContentResolver resolver;
    private myGallery gallery;
    private File pic;

    @Before
    public void setUp() {
        // Registers the provider under the "media" authority, so resolver calls on the external
        // images table reach the same rows from both the app and the picture and rows helpers.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Read permission is granted up front, so opening the album goes through no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void gridShowsAlbumPicturesNewestFirst() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any picture exists, the album shows its empty-folder view.
        assertEquals(View.VISIBLE, open(home).findViewById(R.id.directory_empty).getVisibility());

        picture(album, "first.png");
        picture(root, "elsewhere.png");
        // Inserted last, so newest-first puts it in cell 0; its 34-character name is cut to the
        // first 25 characters plus two dots.
        picture(album, "a_name_longer_than_twenty_five.png");
        open(home);
        // Only the two album pictures are listed, because elsewhere.png lies outside the album
        // folder.
        assertEquals(2, grid().getChildCount());
        assertEquals("a_name_longer_than_twenty..", text(0, R.id.media_name));
        assertEquals("first.png", text(1, R.id.media_name));
        ImageView thumb = grid().getChildAt(0).findViewById(R.id.media_img_bck);
        // Thumbnails load off the main thread, so this polls up to 300 times, about three seconds,
        // until the placeholder ColorDrawable is replaced.
        for (int i = 0; i < 300 && thumb.getDrawable() instanceof ColorDrawable; i++) {
            idle();
            Thread.sleep(10);
        }
        assertFalse(thumb.getDrawable() instanceof ColorDrawable);

        // With storage unmounted, the album button starts no activity and shows a dialog instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        home.findViewById(R.id.myalbum).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapShowsPictureAndTogglesMenu() throws Exception {
        tapPicture();
        View image = gallery.findViewById(R.id.mainImageView);
        // The full-screen view holds the 8-pixel-wide bitmap that picture() wrote.
        assertEquals(8, ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth());
        View menu = gallery.findViewById(R.id.menuBottom);
        // Each tap flips the bottom menu between hidden and shown.
        touch(image);
        assertEquals(View.GONE, menu.getVisibility());
        touch(image);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesPicture() throws Exception {
        tapPicture();
        // Cancelling leaves both the file and its media row in place.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pic.exists());
        assertEquals(1, rows());

        // Confirming removes the file, its media row, the grid cell and the fragment held in the
        // frame.
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pic.exists());
        assertEquals(0, rows());
        assertEquals(0, grid().getChildCount());
        assertNull(gallery.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void shareInsertsCopyAndOpensChooser() throws Exception {
        // Sharing inserts a second media row for a copy and wraps a send intent whose stream
        // points at it in a chooser; the copy must decode as an image.
        tapPicture();
        gallery.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(resolver.openInputStream(copy)));
        assertEquals(2, rows());
    }

    /** Writes a small PNG and adds its row to the media store, as the device's scanner would. */
    private File picture(File dir, String name) throws Exception {
        // The target folder may not exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The row carries only the file's absolute path and its display name.
        resolver.insert(EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Presses the home screen's "my album" and starts the album it asks for. */
    private myGallery open(MainActivity home) {
        home.findViewById(R.id.myalbum).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The album is built from the exact intent the home screen started, and it is kept in
        // gallery for the other helpers.
        gallery = Robolectric.buildActivity(myGallery.class, intent).setup().get();
        // Runs the loading work the album posted to the main looper before callers look at the
        // grid.
        idle();
        return gallery;
    }

    private void tapPicture() throws Exception {
        pic = picture(album, "pic.png");
        // Builds a fresh home activity each time, because tapPicture is the first step of the
        // tests that call it.
        open(Robolectric.buildActivity(MainActivity.class).setup().get());
        grid().getChildAt(0).performClick();
        idle();
    }

    private void answerDelete(int which) {
        gallery.findViewById(R.id.delButton).performClick();
        // which is one of the DialogInterface button constants, negative or positive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private void touch(View view) {
        // A down and an up at the same point, one millisecond apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private RecyclerView grid() {
        return gallery.findViewById(R.id.album_list);
    }

    private String text(int cell, int id) {
        return ((TextView) grid().getChildAt(cell).findViewById(id)).getText().toString();
    }

    private int rows() {
        // Counts every row in the external images table, including the ones added by sharing.
        return resolver.query(EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
