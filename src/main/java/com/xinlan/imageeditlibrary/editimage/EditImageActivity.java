/*
 * Hosts the editor. onCreate wires up the main image, the overlay views, the bottom bar and an
 * eight-page tool pager, then loads the picture from the intent URI. The current picture lives in
 * the static mainBitmap. Tool fragments read it for their previews and swap it through
 * replaceBitmap. A page's showTool sets mode, and the apply button dispatches on mode to that
 * page's fragment. Save pushes a FrameFragment into the eraser container on the back stack.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.BeautyFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.FilterFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.FrameFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.TextFragment;
import com.xinlan.imageeditlibrary.editimage.util.ImageSaver;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageZoomConfig;

/**
 * The editor: shows the picture given as intent data, with a pager of tools below it (page 0 the
 * main menu, 1 stickers, 2 filter, 5 text, 7 beauty). Apply hands the shown tool's work to the
 * picture; save opens the frame step.
 */
public class EditImageActivity extends AppCompatActivity {
    /**
     * Static, so the tool fragments read it directly as the source of each preview; only
     * replaceBitmap assigns it in this file.
     */
    public static Bitmap mainBitmap;
    /**
     * Set from the URI before decoding, so it changes even when decoding yields null and the
     * picture stays the same.
     */
    public static String filePath;

    public ImageViewTouch mainImage;
    public StickerView stickerView;
    public TextStickerView textStickerView;
    public ViewPager viewPager;
    public BottomBar bottomBar;
    public View undoButton;
    public View redoButton;
    /**
     * The page whose tool the apply control serves; 0 on the main menu.
     */
    public int mode;

    public MainMenuFragment mainMenuFragment;
    public StickerFragment stickerFragment;
    public FilterFragment filterFragment;
    public TextFragment textFragment;
    public BeautyFragment beautyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // The sticker list shows its pictures through Universal Image Loader, set up once here.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        stickerView = (StickerView) findViewById(R.id.sticker_panel);
        textStickerView = (TextStickerView) findViewById(R.id.text_sticker_panel);
        bottomBar = new BottomBar(findViewById(R.id.menu_layout));
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);

        mainMenuFragment = MainMenuFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        filterFragment = new FilterFragment();
        textFragment = new TextFragment();
        beautyFragment = new BeautyFragment();
        // Pages 3, 4 and 6 are empty fragments that hold those positions, so the tools sit at the
        // indices that showTool and applyTool use (2 filter, 5 text, 7 beauty).
        final Fragment[] pages = {mainMenuFragment, stickerFragment, filterFragment, new Fragment(),
                new Fragment(), textFragment, new Fragment(), beautyFragment};
        viewPager = (ViewPager) findViewById(R.id.bottom_gallery);
        // Keeps all eight pages' views alive, because applyTool calls into fragments that are not
        // the current page and they use their views, such as the text input.
        viewPager.setOffscreenPageLimit(pages.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Returning to the main menu hides the undo, redo and apply bar; showTool makes it
                // visible again when a tool opens.
                if (position == 0) {
                    bottomBar.getMenuLayout().setVisibility(View.GONE);
                } else if (position == 1) {
                    stickerView.setVisibility(View.VISIBLE);
                    stickerFragment.updateToolbar();
                }
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.undo();
                // Placing a sticker greys redo; what undo took back can be put back.
                redoButton.setEnabled(true);
                redoButton.setAlpha(1f);
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.redo();
            }
        });
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTool();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.eraser, new FrameFragment(), "fragment_screen")
                        .addToBackStack(null).commit();
            }
        });

        // Runs last, after every view is found, because replaceBitmap writes to mainImage.
        loadImage(getIntent().getData());
    }

    private void loadImage(Uri uri) {
        // With no intent data the editor opens with no new picture, and the static mainBitmap
        // keeps whatever it held before.
        if (uri == null) {
            return;
        }
        filePath = uri.getPath();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Passes the screen's pixel width and height, for example 1080 by 1920, to
        // ImageSaver.loadBitmap; a null result is ignored by replaceBitmap's check.
        replaceBitmap(ImageSaver.loadBitmap(filePath, dm.widthPixels, dm.heightPixels));
    }

    private void applyTool() {
        // showTool sets mode and backToMain resets it to 0; 0 and the empty pages 3, 4 and 6 match
        // no case, so apply does nothing for them.
        switch (mode) {
            case 1:
                stickerFragment.saveStickers();
                break;
            case 2:
                filterFragment.applyFilter();
                break;
            case 5:
                textFragment.applyText();
                break;
            case 7:
                beautyFragment.applyBeauty();
                break;
        }
    }

    /**
     * Makes the bitmap the picture being edited and shows it. A null bitmap changes nothing.
     */
    public void replaceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
        // Reapplied after every new bitmap, so a picture of a different size is also shown fitted.
        mainImage.setDisplayType(ImageZoomConfig.DisplayType.FIT_TO_SCREEN);
    }

    /**
     * The tools' pager: its page changes only through setCurrentItem, never by a swipe.
     */
    public static class ToolPager extends ViewPager {
        public ToolPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Declining both the intercept and the touch means drags never reach ViewPager's own
            // paging code, while touches still reach the pages' children.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * The bar of undo, redo and apply above the pager, shown while a tool is open.
     */
    public static class BottomBar {
        private final View menuLayout;

        BottomBar(View menuLayout) {
            this.menuLayout = menuLayout;
        }

        public View getMenuLayout() {
            return menuLayout;
        }
    }
}
