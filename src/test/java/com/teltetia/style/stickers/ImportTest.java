/*
 * Robolectric tests that camera captures and gallery picks on the home screen lead through the
 * crop activity into the image editor, which must show the same pixels. Every permission is
 * granted and storage is mounted before each test, so the buttons start their requests at once.
 * assertEditorShows replays the chain: it delivers the first result, runs the crop activity on the
 * request that result caused, feeds the crop result back, and builds the editor from the intent
 * the home screen then starts. The pictures are 4-by-4 single-colour PNGs, so the colour at (1, 1)
 * tells which one reached the editor.
 */
package com.teltetia.style.stickers;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Camera and gallery pictures go through the crop step into the editor. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private MainActivity a;

    @Before
    public void start() {
        // Granted up front so that no permission request gets between a click and what the button
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private IntentForResult click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing for a result, as in the error cases.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void setCamera(boolean present) {
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, present);
    }

    private static void writePicture(String path, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the request, runs the crop step, opens the editor and checks what it shows. */
    private void assertEditorShows(IntentForResult request, Intent data, int colour) {
        // data may be null, because the capture writes to the output URI it was given instead of
        // returning data.
        shadowOf(a).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop activity's own result code and intent are delivered back as the platform would
        // deliver them.
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        EditImageActivity e = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.main_image)).getDrawable()).getBitmap();
        assertEquals(colour, shown.getPixel(1, 1));
        // The editor exposes the shown bitmap and the source path through static fields, and these
        // must match the image view and the intent's data path.
        assertSame(shown, EditImageActivity.mainBitmap);
        assertEquals(edit.getData().getPath(), EditImageActivity.filePath);
    }

    @Test
    public void cameraPictureGoesThroughCropIntoEditor() throws Exception {
        setCamera(false);
        // Without a camera feature nothing is started and a dialog explains why; read-only storage
        // does the same once a camera is present.
        assertNull(click(R.id.camera_btn));
        assertEquals("This device has no camera_btn!", dialogMessage());
        setCamera(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertNull(click(R.id.camera_btn));
        assertEquals("Storage is not available!", dialogMessage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentForResult capture = click(R.id.camera_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture uses request code 1337, while the gallery pick below uses 1.
        assertEquals(1337, capture.requestCode);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture targets a fixed file in the app's external files folder, and the test writes
        // the picture into that file itself.
        assertEquals(new File(a.getExternalFilesDir(null), "temp_image.png").getPath(), out.getPath());
        writePicture(out.getPath(), Color.RED);
        assertEditorShows(capture, null, Color.RED);
    }

    @Test
    public void cameraPictureOutlivesHomeScreenRecreatedMeanwhile() throws Exception {
        setCamera(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        IntentForResult capture = click(R.id.camera_btn);
        writePicture(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.GREEN);
        // recreate rebuilds the home screen between starting the capture and receiving its result,
        // so the result reaches an instance that never started the capture, and the editor must
        // still show green.
        a = c.recreate().get();
        assertEditorShows(capture, null, Color.GREEN);
    }

    @Test
    public void galleryPickGoesThroughCropIntoEditor() throws Exception {
        IntentForResult pick = click(R.id.gallery_btn);
        // An OK result with no data URI counts as an error: a toast appears and no crop step
        // starts.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Error in loading image from Gallery. Please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        pick = click(R.id.gallery_btn);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // The picked result is a file URI in the app's cache folder.
        File picture = new File(a.getCacheDir(), "picked.png");
        writePicture(picture.getPath(), Color.BLUE);
        assertEditorShows(pick, new Intent().setData(Uri.fromFile(picture)), Color.BLUE);
    }
}
