/*
 * Runs the sticker tool of the image editor. A ViewFlipper switches between a horizontal list of
 * sticker categories and a list of the stickers in the chosen category. A chosen sticker's asset
 * bitmap is either placed straight onto the shared StickerView or stored in pendingBitmap and
 * handed to an EraserFragment, with this fragment registered to receive edited bitmaps through
 * onBitmapChanged. An interstitial ad may be shown before a category opens. saveStickers runs a
 * background merge that draws every sticker onto the main bitmap and replaces the activity's
 * image, while the undo/redo buttons and mode value of the host activity are kept in step
 * throughout.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.AdConstants;
import com.xinlan.imageeditlibrary.editimage.EditFragmentListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.xinlan.imageeditlibrary.editimage.adapter.StickerTypeAdapter;
import com.xinlan.imageeditlibrary.editimage.drawing.BaseSaveTask;
import com.xinlan.imageeditlibrary.editimage.view.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StickerFragment extends BaseEditFragment implements EditFragmentListener {
    public static final String TAG = "com.xinlan.imageeditlibrary.editimage.b.g";

    private StickerAdapter stickersAdapter;//获得表情的Adapter
    private ViewFlipper flipper;

    private View backToMainView;
    private View backToTypeView;
    private RecyclerView stickersList;//显示每种表情的List
    private RecyclerView stickerTypeList;
    /**
     * Shared with LoadStickersTask, which clears it on its background thread before listing the
     * sticker assets.
     */
    private List<Object> stickers = new ArrayList<>();
    private StickerView stickerView;// 贴图显示View，包括多个贴图的逻辑处理

    /**
     * Created in initAds; addSticker replaces its listener so that closing the ad opens the chosen
     * category.
     */
    public InterstitialAd interstitialAd;

    private View rootView;

    /**
     * Cancelled in onDestroy if one has been assigned.
     */
    private LoadStickersTask loadTask;
    /**
     * Holds the latest merge so saveStickers can cancel a running one before starting another.
     */
    private MergeStickersTask mergeTask;
    /**
     * Static, so it outlives this instance; showStickerMenu sets it to the chosen asset bitmap
     * just before the EraserFragment is shown.
     */
    public static Bitmap pendingBitmap;
    /**
     * Back-to-main button handler; leaves the sticker tool through closeStickers.
     */
    private final class BackToMainListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
                    closeStickers();
        }
    }

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root view's layout attributes are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       // Set through a static method, so the listener is already in place before showStickerMenu
       // creates any EraserFragment.
       EraserFragment.setEditFragmentListener(this);

        // Must be assigned before updateToolbar, onBitmapChanged, closeStickers or the merge task
        // run, since they all use it without a null check.
        stickerView = activity.stickerView;
        initAds();

        // addSticker calls showNext to move from the category list to the sticker list, and the
        // back_to_type button calls showPrevious to return.
        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        flipper.setInAnimation(activity, R.anim.in_bottom_to_top);
        flipper.setOutAnimation(activity, R.anim.out_bottom_to_top);

        backToMainView = rootView.findViewById(R.id.back_to_main);
        stickerTypeList = (RecyclerView) rootView.findViewById(R.id.stickers_type_list);
        stickerTypeList.setHasFixedSize(true);
        LinearLayoutManager ll = new LinearLayoutManager(activity);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerTypeList.setLayoutManager(ll);
        stickerTypeList.setAdapter(new StickerTypeAdapter(this));

        backToTypeView = rootView.findViewById(R.id.back_to_type);


        stickersList = (RecyclerView) rootView.findViewById(R.id.stickers_list);
        LinearLayoutManager ll2 = new LinearLayoutManager(activity);
        ll2.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickersList.setLayoutManager(ll2);

        stickersAdapter = new StickerAdapter(this);
        stickersList.setAdapter(stickersAdapter);

        backToMainView.setOnClickListener(new BackToMainListener());

        backToTypeView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                   flipper.showPrevious();
              }
         });

    }
    /**
     * Sets mode 1 and shows the bottom menu. On KitKat and later, a StickerView not yet laid out
     * leaves redo enabled and undo dimmed, and a laid-out one does the reverse. On older versions
     * the buttons are left as they are, because isLaidOut needs API 19.
     */
    public void updateToolbar() throws NullPointerException {
        activity.mode = 1;
        activity.bottomBar.getMenuLayout().setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!stickerView.isLaidOut()) {
                activity.redoButton.setEnabled(true);
                activity.redoButton.setAlpha(1f);
                activity.undoButton.setEnabled(false);
                activity.undoButton.setAlpha(0.5f);
            } else {
                activity.redoButton.setEnabled(false);
                activity.redoButton.setAlpha(0.5f);
                activity.undoButton.setEnabled(true);
                activity.undoButton.setAlpha(1f);
            }
        }
    }
    /**
     * Builds the interstitial for the host activity and starts the first load. This listener only
     * calls super and is replaced the first time addSticker finds an ad ready.
     */
    public void initAds(){
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdConstants.INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        requestAd();
    }

    /**
     * Each call builds a fresh request. loadAd returns before the ad arrives, so isLoaded in
     * addSticker can still be false right after this.
     */
    public void requestAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Edited bitmaps come back here: the bitmap becomes a new sticker, undo is enabled and redo
     * dimmed, the same button state the applydir menu item sets.
     */
    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        activity.undoButton.setEnabled(true);
        activity.undoButton.setAlpha(1f);
        activity.redoButton.setEnabled(false);
        activity.redoButton.setAlpha(0.5f);
        stickerView.addSticker(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The true argument lets the running background thread be interrupted.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * 显示某类表情的列表
     */
    public void addSticker(final String name) {

        // When an ad is ready, opening the category waits until the ad is closed; otherwise the
        // sticker list is loaded and shown at once.
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    stickersAdapter.loadStickers(name);
                    flipper.showNext();

                }
            });

        }
        else{
            stickersAdapter.loadStickers(name);
            flipper.showNext();
        }
        // Runs on both branches, so a fresh ad starts loading even while one is on screen.
        requestAd();
    }

    /**
     * Path is relative to the assets root. Returns null if opening throws IOException (which is
     * printed and swallowed) or if the stream cannot be decoded.
     */
    private Bitmap loadBitmapFromAssets(String path) {
        Bitmap bitmap=null;
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows a popup anchored at v with two actions from R.menu.main: applydir places the asset on
     * the StickerView at once, and edit sends it through an EraserFragment first.
     */
    public void showStickerMenu(final String name,View v){
                PopupMenu popup = new PopupMenu(getActivity(),v);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
                popup.setGravity(Gravity.BOTTOM);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.applydir) {
                                activity.undoButton.setEnabled(true);
                                activity.undoButton.setAlpha(1f);
                                activity.redoButton.setEnabled(false);
                                activity.redoButton.setAlpha(0.5f);
                                stickerView.addSticker(loadBitmapFromAssets(name));
                        } else if (itemId == R.id.edit) {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // The guard keeps the index getBackStackEntryCount() - 1 from going negative.
                                if (fm != null && fm.getBackStackEntryCount() > 0) {
                                    fm.popBackStack();
                                    fm.getFragments().get(fm.getBackStackEntryCount() - 1).onResume();
                                }
                                 // Must be set before showSubFragment, because the new
                                 // EraserFragment is created with no arguments and the bitmap
                                 // travels only through this static field.
                                 pendingBitmap = loadBitmapFromAssets(name);
                                showSubFragment(new EraserFragment());
                        }
                                // Returns true for every item, marking the click as handled even
                                // when the id matches neither branch.
                                return true;
                    }
                });

                popup.show();

    }


    /**
     * Puts the given fragment into the R.id.eraser container under the tag "fragment_screen" and
     * adds it to the back stack as "last", so Back removes it again.
     */
    public void showSubFragment(android.support.v4.app.Fragment subFragment) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.eraser, subFragment, "fragment_screen");
        transaction.addToBackStack("last");

        // After the activity's state is saved, commit() would throw, so the transaction is
        // committed allowing state loss instead.
        if (!getActivity().getSupportFragmentManager().isStateSaved()) {
            transaction.commit();
        }
        else{
            transaction.commitAllowingStateLoss();
        }
    }
    /**
     * Returns to mode 0 and the first ViewPager page, sets redo enabled and undo dimmed, and hides
     * the StickerView. Stickers already on the view are not cleared here.
     */
    public void closeStickers() {

        activity.mode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.redoButton.setEnabled(true);
        activity.redoButton.setAlpha(1f);
        activity.undoButton.setEnabled(false);
        activity.undoButton.setAlpha(0.5f);
        stickerView.setVisibility(View.GONE);
    }

    /**
     * 保存贴图操作
     */
    public void saveStickers() throws NullPointerException {
        // Cancelling first keeps two merges from both calling replaceBitmap.
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        activity.redoButton.setEnabled(true);
        activity.redoButton.setAlpha(1f);
        activity.undoButton.setEnabled(false);
        activity.undoButton.setAlpha(0.5f);
        // The cast requires the host to be an EditImageActivity; the merge works on the static
        // mainBitmap of that class.
        mergeTask = new MergeStickersTask((EditImageActivity)getActivity());
        mergeTask.execute(EditImageActivity.mainBitmap);
    }

    /**
     * 合并贴图操作
     */
    private final class MergeStickersTask extends BaseSaveTask {

        public MergeStickersTask(EditImageActivity activity) {
            super(activity);
        }

        @Override
        public void drawStickers(Canvas canvas, Matrix baseRotateMatrix) {
            LinkedHashMap<Integer, StickerItem> addItems = stickerView
                    .getBank();
            for (Integer id : addItems.keySet()) {
                StickerItem item = addItems.get(id);

                item.matrix.postConcat(baseRotateMatrix);
                canvas.drawBitmap(item.bitmap, item.matrix, null);
            }
        }

        @Override
        public void onMergeResult(Bitmap result) {
            stickerView.clear();
            StickerFragment.this.activity.replaceBitmap(result);
        }

    }

    public StickerView getStickerView() {
        return stickerView;
    }

    /**
     * 动态加载表情列表
     */
    private final class LoadStickersTask extends AsyncTask<Integer, Void, Void> {

        private Dialog progressDialog;
        StickerFragment fragment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Runs off the UI thread. The "stickers" asset folder is listed, and an IOException is
            // printed and otherwise ignored.
            fragment.stickers.clear();
            AssetManager am = fragment.getActivity().getAssets();
            try {
                for (String path : am.list("stickers")) {
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed both here and in onCancelled, so the dialog closes whether the task
            // finishes or onDestroy cancels it.
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

    }
}
