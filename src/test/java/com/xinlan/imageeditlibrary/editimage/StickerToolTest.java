/*
 * Exercises the editor's sticker tool on a fixed 800x600 dp screen with a white 200x100 picture.
 * It covers opening sticker types, paging the tool pager, placing, dragging, undo and redo,
 * applying stickers into the picture, and centring a sticker added before layout. openStickers
 * opens the tool before each test, and the helpers turn clicks, swipes and popup choices into view
 * events followed by a main-looper idle. Sticker positions are measured through each StickerItem's
 * matrix, and the applied result is read back from the static EditImageActivity.mainBitmap.
 */
package com.xinlan.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.view.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class StickerToolTest {
    private EditImageActivity a;

    @Before
    public void openStickers() throws Exception {
        // The picture is written to the app's cache directory and reaches the editor as the
        // intent's data Uri.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a = Robolectric.buildActivity(EditImageActivity.class, new Intent().setData(Uri.fromFile(f))).setup().get();
        click(a.mainMenuFragment.getView().findViewById(R.id.btn_stickers));
    }

    @Test
    public void typesStickersAndBack() throws Exception {
        assertEquals(View.VISIBLE, a.stickerView.getVisibility());
        assertEquals(View.VISIBLE, a.bottomBar.getMenuLayout().getVisibility());
        // RecyclerView.getChildCount counts only rows that are currently laid out.
        assertEquals(7, ((RecyclerView) page(R.id.stickers_type_list)).getChildCount());
        // A drag from 20% to 80% of the pager width must leave the pager on item 1. Later, the
        // opposite drag from item 0 must keep it at 0 and hide the sticker view and menu.
        swipe(0.2f, 0.8f);
        assertEquals(1, a.viewPager.getCurrentItem());
        ViewFlipper flipper = (ViewFlipper) page(R.id.flipper);
        RecyclerView stickers = openType();
        assertEquals(2, stickers.getChildCount());
        assertEquals(96, image(stickers, 1).getDrawable().getIntrinsicWidth());
        // Opening a type shows the flipper's second child. back_to_type returns to the first
        // child, and back_to_main moves the pager to item 0.
        assertEquals(1, flipper.getDisplayedChild());
        click(page(R.id.back_to_type));
        assertEquals(0, flipper.getDisplayedChild());
        click(page(R.id.back_to_main));
        assertEquals(0, a.viewPager.getCurrentItem());
        swipe(0.8f, 0.2f);
        assertEquals(0, a.viewPager.getCurrentItem());
        assertEquals(View.GONE, a.stickerView.getVisibility());
        assertEquals(View.GONE, a.bottomBar.getMenuLayout().getVisibility());
    }

    @Test
    public void placeMoveUndoRedo() throws Exception {
        openType();
        place(0);
        place(1);
        List<StickerItem> items = new ArrayList<>(a.stickerView.getBank().values());
        // The bank is read in iteration order, so items.get(1) is taken to be the second sticker
        // placed, drawn over the first.
        assertEquals(2, items.size());
        RectF under = bounds(items.get(0));
        RectF top = bounds(items.get(1));
        // Pressing at the top sticker's centre must grab only that sticker. After a move of 50, 30
        // its mapped bounds must shift by exactly that amount, and the sticker beneath must stay
        // put.
        touch(MotionEvent.ACTION_DOWN, top.centerX(), top.centerY());
        touch(MotionEvent.ACTION_MOVE, top.centerX() + 50, top.centerY() + 30);
        touch(MotionEvent.ACTION_UP, top.centerX() + 50, top.centerY() + 30);
        top.offset(50, 30);
        assertEquals(top, bounds(items.get(1)));
        assertEquals(under, bounds(items.get(0)));
        click(a.undoButton);
        // One undo must leave only the first sticker, and redo must restore the full list.
        assertEquals(items.subList(0, 1), new ArrayList<>(a.stickerView.getBank().values()));
        assertTrue(a.redoButton.isEnabled());
        click(a.redoButton);
        assertEquals(items, new ArrayList<>(a.stickerView.getBank().values()));
    }

    @Test
    public void applyMergesStickers() throws Exception {
        openType();
        place(0);
        StickerItem item = a.stickerView.getBank().values().iterator().next();
        // Pixel (48, 48) is the centre of the 96 px sticker bitmap.
        int colour = item.bitmap.getPixel(48, 48);
        RectF shown = bounds(item);
        Matrix viewToImage = new Matrix();
        // The inverse of the image matrix maps view coordinates to bitmap coordinates, so p
        // becomes the sticker centre's position in mainBitmap.
        a.mainImage.getImageMatrix().invert(viewToImage);
        float[] p = {shown.centerX(), shown.centerY()};
        viewToImage.mapPoints(p);
        click(a.findViewById(R.id.apply));
        // Polls up to 300 times, 10 ms apart, until apply has emptied the bank.
        for (int i = 0; i < 300 && !a.stickerView.getBank().isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(a.stickerView.getBank().isEmpty());
        assertEquals(colour, EditImageActivity.mainBitmap.getPixel((int) p[0], (int) p[1]));
        // A corner pixel far from the centred sticker must keep the picture's white.
        assertEquals(Color.WHITE, EditImageActivity.mainBitmap.getPixel(5, 5));
    }

    @Test
    public void stickerAddedBeforeLayoutIsCentredOnceLaidOut() {
        StickerView view = new StickerView(a, null);
        // The sticker is added while the view still has zero size, so centring has to wait for
        // layout.
        view.addSticker(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 80);
        // A 10x20 bitmap centred in 100x80 spans (100 - 10) / 2 = 45 to 55 across and (80 - 20) /
        // 2 = 30 to 50 down.
        assertEquals(new RectF(45, 30, 55, 50), bounds(view.getBank().values().iterator().next()));
    }

    /** A finger drawn across the tool pager between two fractions of its width. */
    private void swipe(float from, float to) {
        float y = a.viewPager.getHeight() / 2f, w = a.viewPager.getWidth();
        // Sends seven events at times 0 to 60 ms, with x stepping in sixths of the span. With
        // width 1000, going from 0.2 to 0.8 gives x = 200, 300, ..., 800. The time spacing gives
        // the pager a drag velocity.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, w * (from + (to - from) * i / 6), y, 0));
        }
        idle();
    }

    private View page(int id) {
        return a.stickerFragment.getView().findViewById(id);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    /** Opens the first type and waits until its (96 px) stickers are shown. */
    private RecyclerView openType() throws Exception {
        // Clicks the text view inside the first type row.
        click(((RecyclerView) page(R.id.stickers_type_list)).getChildAt(0).findViewById(R.id.text));
        RecyclerView list = (RecyclerView) page(R.id.stickers_list);
        // Polls up to 300 times, 10 ms apart, until at least two rows exist and the second image's
        // drawable is 96 px wide. It returns even on timeout, leaving the assertions to fail.
        for (int i = 0; i < 300 && (list.getChildCount() < 2 || image(list, 1).getDrawable().getIntrinsicWidth() != 96); i++) {
            Thread.sleep(10);
            idle();
        }
        return list;
    }

    private ImageView image(RecyclerView list, int pos) {
        return (ImageView) list.getChildAt(pos).findViewById(R.id.img);
    }

    /** Clicks a sticker, then "apply" in its popup. */
    private void place(int pos) {
        click(image((RecyclerView) page(R.id.stickers_list), pos));
        // The popup is taken to be the newest view held by the shadow window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // Row 0 is apply, as the helper's comment says.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
    }

    private ListView findList(View v) {
        // Depth-first search that returns the first ListView below v, or null if there is none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        // Every event uses time 0 and is dispatched straight to the sticker view.
        a.stickerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static RectF bounds(StickerItem item) {
        // Mapping the bitmap's own rectangle through the item's matrix gives where the sticker is
        // drawn in view coordinates.
        RectF r = new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());
        item.matrix.mapRect(r);
        return r;
    }
}
