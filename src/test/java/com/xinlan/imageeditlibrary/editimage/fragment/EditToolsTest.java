/*
 * Checks three editor tools: filter, text and beauty. Each test uses open() to start an editor,
 * replace its picture with a generated bitmap and open one tool. Previews are read from mainImage
 * at pixel (5, 5) by shown(), while applied changes are read from the static
 * EditImageActivity.mainBitmap, so comparing the two separates a preview from a committed change.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import static android.graphics.Color.rgb;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    private EditImageActivity activity;

    /**
     * The editor starts without a picture Uri, so replaceBitmap supplies the test bitmap. The
     * bitmap is returned so tests can check object identity against it.
     */
    private Bitmap open(Bitmap picture, int tool) {
        activity = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        activity.replaceBitmap(picture);
        click(tool);
        return picture;
    }

    private Bitmap plain(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after each click so posted work completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shown() {
        return ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void filterPreviewsAppliesAndBacksOut() {
        Bitmap original = open(plain(20, rgb(200, 100, 50)), R.id.btn_filter);
        click(R.id.filter_grey);
        int grey = shown();
        click(R.id.filter_sepia);
        int sepia = shown();
        // The two filters must give different previews of the 200, 100, 50 pixel.
        assertNotEquals(grey, sepia);
        click(R.id.filter_back);
        // Backing out must restore the very same bitmap object and show its original colour.
        assertSame(original, EditImageActivity.mainBitmap);
        assertEquals(rgb(200, 100, 50), shown());
        click(R.id.btn_filter);
        click(R.id.filter_sepia);
        click(R.id.apply);
        assertEquals(sepia, EditImageActivity.mainBitmap.getPixel(5, 5));
    }

    @Test
    public void textInPickedColourIsDrawnOnApply() throws InterruptedException {
        Bitmap original = open(plain(300, Color.BLACK), R.id.btn_text);
        click(R.id.apply);
        // Apply with no text typed must leave mainBitmap as the same object.
        assertSame(original, EditImageActivity.mainBitmap);
        ((EditText) activity.findViewById(R.id.text_input)).setText("HHHH");
        click(R.id.text_color);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar redBar = dialog.findViewById(R.id.redSeekBar);
        EditText hex = dialog.findViewById(R.id.codHex);
        // A tap at half width must give 128, within 3, and the hex field must be wide enough to
        // show its whole text.
        assertEquals(128, tap(redBar, 0.5f), 3);
        assertTrue(hex.getPaint().measureText(hex.getText().toString())
                <= hex.getWidth() - hex.getTotalPaddingLeft() - hex.getTotalPaddingRight());
        tap(redBar, 1);
        tap((SeekBar) dialog.findViewById(R.id.greenSeekBar), 0);
        tap((SeekBar) dialog.findViewById(R.id.blueSeekBar), 0);
        // Full red with zero green and blue must read #ff0000 in the hex field.
        assertEquals("#ff0000", hex.getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.apply);
        // Polls up to 300 rounds until apply has replaced mainBitmap.
        for (int i = 0; i < 300 && EditImageActivity.mainBitmap == original; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        int red = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                red += EditImageActivity.mainBitmap.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        // More than 20 exactly red pixels on the black 300x300 picture show that the text was
        // drawn in the picked colour.
        assertTrue(red > 20);
    }

    /** Taps the bar at a fraction of its width and gives the value it then holds. */
    private static int tap(SeekBar bar, float at) {
        // x is clamped to width - 1 so that at = 1 still lands inside the bar. For width 200 it
        // gives 199, not 200.
        float x = Math.min(at * bar.getWidth(), bar.getWidth() - 1), y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms later at the same point act as one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        return bar.getProgress();
    }

    @Test
    public void beautyWhitensAndSmoothsThenApplies() {
        Bitmap noisy = plain(20, rgb(60, 60, 60));
        // Even values of i from 0 to 398 set every other pixel by index. With width 20, x = i % 20
        // is always even, so even columns become 140 grey and odd columns stay 60, giving vertical
        // stripes.
        for (int i = 0; i < 400; i += 2) {
            noisy.setPixel(i % 20, i / 20, rgb(140, 140, 140));
        }
        open(noisy, R.id.btn_beauty);
        SeekBar smooth = (SeekBar) activity.findViewById(R.id.smooth_seekbar);
        smooth.setProgress(3);
        int left = shown();
        // Columns 5 and 6 start 80 apart in red, and smoothing at 3 must bring them within 20 of
        // each other.
        assertTrue(Math.abs(Color.red(left) - Color.red(((BitmapDrawable) activity.mainImage.getDrawable())
                .getBitmap().getPixel(6, 5))) < 20);
        ((SeekBar) activity.findViewById(R.id.white_seekbar)).setProgress(10);
        // Whitening at 10 must raise the red channel by more than 50.
        assertTrue(Color.red(shown()) > Color.red(left) + 50);
        click(R.id.apply);
        assertEquals(shown(), EditImageActivity.mainBitmap.getPixel(5, 5));
        // Apply must commit the shown pixel in a new bitmap rather than altering the original one.
        assertNotSame(noisy, EditImageActivity.mainBitmap);
    }
}
