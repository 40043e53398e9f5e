/*
 * Lets the user place the editor's current image as a draggable item over a transparent canvas,
 * pick a frame overlay from a horizontal list, and save the combined layout as a JPEG on external
 * storage. The OK button first asks for write permission. If an interstitial ad is loaded, the ad
 * is shown and the save runs when it closes; otherwise the save runs at once. A save pass
 * snapshots canvasLayout's drawing cache, round-trips it through JPEG bytes into resultBitmap, and
 * hands that to SaveImageTask. On success, SaveImageTask reports the paths to the activity and
 * opens a promo dialog whose buttons finish the activity.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import permissions.helper.base.app.PermissionFragment;
import permissions.helper.base.app.PermissionCallback;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.AdConstants;
import com.xinlan.imageeditlibrary.editimage.BitmapMerger;
import com.xinlan.imageeditlibrary.editimage.DraggableView.DraggableItem;
import com.xinlan.imageeditlibrary.editimage.DraggableView.FacePlacerDraggableImageView;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.RecyclerItemClickListener;
import com.xinlan.imageeditlibrary.editimage.util.ImageSaver;
import com.xinlan.imageeditlibrary.editimage.util.MediaScanHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Frame picker: shows the source image as a draggable item under a chosen frame overlay and saves
 * the combined layout as a JPEG. The layout, preview and canvas views are static so the static
 * bring-to-front helpers can reach them, and they always refer to the instance whose view was
 * created last, until that view is destroyed.
 */
public class FrameFragment extends PermissionFragment {

    /**
     * Horizontal strip of frame thumbnails; tapping one swaps the image shown in framePreview.
     */
    RecyclerView frameList;
    /**
     * Copied from EditImageActivity.mainBitmap on every onCreateView, so it follows whatever
     * bitmap the activity holds at that moment.
     */
    public static Bitmap sourceBitmap;
    /**
     * JPEG-decoded snapshot of canvasLayout, replaced on each save pass and passed to
     * SaveImageTask.
     */
    public static Bitmap resultBitmap;
    /**
     * Filled in onCreateView from the default display's metrics, in pixels.
     */
    private int screenWidth, screenHeight;
    FrameAdapter frameAdapter;
    private static FrameLayout canvasLayout;
    private static ImageView framePreview;
    private static FacePlacerDraggableImageView canvasImage;
    /**
     * Holds the drawing cache between capture and compression; it is reset to null after each pass
     * so the next pass captures again.
     */
    private Bitmap cachedBitmap;
    private Button okButton;
    /**
     * Maps a touch key to the item id that canvasImage.addItem returned for it.
     */
    private HashMap<Integer, Integer> pointerIds;

    /**
     * The same list is given to FrameAdapter, so a clicked adapter position indexes straight into
     * it.
     */
    private List<FrameItem> frameItems;
    /**
     * Fixed when the view is created, so every save pass within one view writes to the same file.
     */
    public String savePath;
    public InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_frameonphoto, container, false);

        canvasLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        framePreview = (ImageView) rootView.findViewById(R.id.frame);
        initAds();
        // mkdirs creates the folder on first use; when it already exists it returns false, and
        // that result is not checked.
        new File(Environment.getExternalStorageDirectory() + "/Helloween Photo Editor/").mkdirs();
        // The file name is the current time in milliseconds, so a value of 1234 gives
        // ".../1234.jpg".
        savePath = Environment.getExternalStorageDirectory() + "/Helloween Photo Editor/" + Long.toString(System.currentTimeMillis()) + ".jpg";
        System.out.println("SaveFile " + savePath);

        okButton = (Button) rootView.findViewById(R.id.ok);
        // EditImageActivity.mainBitmap must already be set, because the draggable item below wraps
        // this bitmap.
        sourceBitmap = EditImageActivity.mainBitmap;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        System.out.println("Screen width " + screenWidth);
        System.out.println("Screen Height " + screenHeight);

        frameList = (RecyclerView) rootView.findViewById(R.id.frameList);
        frameItems = createFrameItems();
        // The intrinsic size of frame1 becomes the size of the transparent base bitmap, so the
        // canvas matches the first frame's proportions.
        Drawable frameDrawable = getResources().getDrawable(R.drawable.frame1);
        int width = frameDrawable.getIntrinsicWidth();
        int height = frameDrawable.getIntrinsicHeight();
        // The preview starts on index 0, which is frame1, the same drawable the canvas size was
        // taken from.
        framePreview.setImageResource(frameItems.get(0).frameResId);


        //Add draggableImage to frame
        Bitmap alphaTrans = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
        canvasImage = (FacePlacerDraggableImageView) rootView.findViewById(R.id.canvasImage);
        // The transparent image is stretched with filtering to frame1's size; if frame1 is
        // 500x700, the canvas bitmap is 500x700 whatever the size of trans.
        canvasImage.setImageBitmap(Bitmap.createScaledBitmap(alphaTrans, width, height, true));
        final DraggableItem newScaleDraggableItem = new DraggableItem(sourceBitmap);
        // The map is created empty just above, so the add branch runs and stores the new item's id
        // under key 1. The other branch would replace the item at a recorded id instead.
        pointerIds = new HashMap<Integer, Integer>();
        int pointerID = 1;
        if (!pointerIds.containsKey(pointerID)) {
            int id = canvasImage.addItem(newScaleDraggableItem);
            pointerIds.put(pointerID, id);
        } else {
            int id = pointerIds.get(Integer.valueOf(pointerID));
            canvasImage.setItem(newScaleDraggableItem, id);
        }
        // The canvas starts above the frame overlay; bringFrameToFront and bringCanvasToFront swap
        // this order later.
        canvasImage.bringToFront();

        frameAdapter = new FrameAdapter(frameItems, getActivity());
        // Horizontal and not reversed, so position 0 (frame1) is at the start of the strip.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(llm);
        frameList.setAdapter(frameAdapter);

        frameList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                frameList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position comes from the RecyclerView and indexes frameItems, which is
                        // the adapter's own list.
                        framePreview.setImageResource(frameItems.get(position).frameResId);
                    }

                }
        ));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback below picks one of three outcomes: granted runs a save pass, denied
                // shows a toast, and permanently denied offers the settings screen.
                checkPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // When an ad is ready, the save is deferred until the user closes
                                // it. The listener set here replaces the one from initAds.
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (isExternalStorageAvailable()) {
                                                System.out.println("hello");
                                                // The drawing cache is captured anew on each pass,
                                                // so the file shows the current frame and position.
                                                if (cachedBitmap == null) {
                                                    canvasLayout.setDrawingCacheEnabled(true);
                                                    canvasLayout.buildDrawingCache(true);
                                                    System.out.println("helloif");
                                                    // The true argument asks for the cache scaled to the
                                                    // view's drawn size.
                                                    cachedBitmap = canvasLayout.getDrawingCache(true);
                                                }
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                // Compressing at quality 80 and decoding the bytes
                                                // back gives resultBitmap its own pixels, separate
                                                // from the drawing cache, and makes it look as the
                                                // saved JPEG will.
                                                cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                                byte[] byteArray = stream.toByteArray();
                                                final InputStream sstream = new ByteArrayInputStream(byteArray);
                                                resultBitmap = BitmapFactory.decodeStream(sstream);
                                                // Cleared so the next save pass rebuilds the cache
                                                // instead of reusing this snapshot.
                                                cachedBitmap = null;

                                                System.out.println("helloout");
                                                saveImage();
                                            } else {
                                                // When storage is not mounted, nothing is captured
                                                // and the positive button sends the user to the app
                                                // settings.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        FrameFragment.this.getActivity(), R.style.AppCompatAlertDialogStyle);
                                                builder.setTitle(R.string.attention)
                                                        .setMessage("Storage is not available!").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        FrameFragment.this.openAppSettings(FrameFragment.this.getActivity());
                                                    }
                                                }).setNegativeButton(R.string.cancel, null).show();
                                            }
                                        }
                                    });
                                } else {
                                    // No ad is ready, so the same capture-and-save steps run right
                                    // away.
                                    if (isExternalStorageAvailable()) {
                                        System.out.println("hello");
                                        if (cachedBitmap == null) {
                                            canvasLayout.setDrawingCacheEnabled(true);
                                            canvasLayout.buildDrawingCache(true);
                                            System.out.println("helloif");
                                            cachedBitmap = canvasLayout.getDrawingCache(true);
                                        }
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                        byte[] byteArray = stream.toByteArray();
                                        final InputStream sstream = new ByteArrayInputStream(byteArray);
                                        resultBitmap = BitmapFactory.decodeStream(sstream);
                                        cachedBitmap = null;

                                        System.out.println("helloout");
                                        saveImage();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                FrameFragment.this.getActivity(), R.style.AppCompatAlertDialogStyle);
                                        builder.setTitle(R.string.attention)
                                                .setMessage("Storage is not available!").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                FrameFragment.this.openAppSettings(FrameFragment.this.getActivity());
                                            }
                                        }).setNegativeButton(R.string.cancel, null).show();
                                    }
                                }
                                // Runs as soon as the ad is shown or the save has started,
                                // whichever branch was taken, so the next ad is requested before
                                // this one closes.
                                loadAdRequest();
                            }

                            @Override
                            public void onDenied() {
                                // Nothing is saved; pressing OK again repeats the permission
                                // request.
                                Toast.makeText(FrameFragment.this.getActivity(), "Application might not run without this permission", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermanentlyDenied() {
                                showPermissionDialog();
                            }
                        }

                );

            }
        });

        return rootView;
    }

    /**
     * Fourteen frames, frame1 to frame14, in list order; a frame's position in the strip is its
     * index here.
     */
    public List<FrameItem> createFrameItems() {
        List<FrameItem> items = new ArrayList<>();
        items.add(new FrameItem(R.drawable.frame1));
        items.add(new FrameItem(R.drawable.frame2));
        items.add(new FrameItem(R.drawable.frame3));
        items.add(new FrameItem(R.drawable.frame4));
        items.add(new FrameItem(R.drawable.frame5));
        items.add(new FrameItem(R.drawable.frame6));
        items.add(new FrameItem(R.drawable.frame7));
        items.add(new FrameItem(R.drawable.frame8));
        items.add(new FrameItem(R.drawable.frame9));
        items.add(new FrameItem(R.drawable.frame10));
        items.add(new FrameItem(R.drawable.frame11));
        items.add(new FrameItem(R.drawable.frame12));
        items.add(new FrameItem(R.drawable.frame13));
        items.add(new FrameItem(R.drawable.frame14));
        return items;
    }

    /**
     * Releases the static views with the view that set them, so they keep no destroyed activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        canvasLayout = null;
        framePreview = null;
        canvasImage = null;
    }

    /**
     * Works only while a view exists; all three static fields are null before onCreateView and
     * after onDestroyView.
     */
    public static void bringCanvasToFront(Context context) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    /**
     * Same precondition as bringCanvasToFront; it raises the overlay above the draggable image and
     * redraws the layout.
     */
    public static void bringFrameToFront(Context context) {
        framePreview.bringToFront();
        canvasLayout.invalidate();
    }

    /**
     * Binds each FrameItem to a thumbnail row; positions match frameItems because it holds that
     * same list.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        /**
         * The empty default is replaced by the constructor's list.
         */
        List<FrameItem> items = Collections.emptyList();
        Context context;

        public FrameAdapter(List<FrameItem> items,Context context) {
            this.items = items;
            this.context = context;
        }

        // item count
        @Override
        public int getItemCount() {
            return items.size();
        }

        // creates the view holder for one frame thumbnail
        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_recycler_view, viewGroup, false);
            FrameViewHolder pvh = new FrameViewHolder(v);
            return pvh;
        }

        // loads the frame thumbnail into the holder
        @Override
        public void onBindViewHolder(FrameViewHolder frameViewHolder, int i) {
            // Glide loads the drawable by resource id into the row image, and i is the same index
            // used by the click listener.
            Glide.with(context).load(items.get(i).frameResId).into(frameViewHolder.frameImage);
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;

            public FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = (ImageView) itemView.findViewById(R.id.imageview);
            }
        }
    }

    /**
     * Pairs one frame with its drawable resource id, which is used for both the thumbnail and the
     * full preview.
     */
    public class FrameItem {
        public int frameResId;

        FrameItem(int frameRes) {
            frameResId = frameRes;
        }
    }

    /**
     * Builds the ad with AdConstants.INTERSTITIAL_ID and requests the first ad at view creation.
     * loadAdRequest runs again after each save pass.
     */
    public void initAds() {
        // Uses getActivity() as context; it is called from onCreateView, where the fragment is
        // attached.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdConstants.INTERSTITIAL_ID);
        // Only logs through super; the listener is replaced in onGranted when an ad is shown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadAdRequest();
    }

    public void loadAdRequest() {
        // A default request with no targeting; each call starts a new load on the same
        // InterstitialAd.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Runs only after SaveImageTask reports success, so savePath holds a written file when it is
     * scanned and returned.
     */
    protected void finishWithSavedImage() {
        final Intent intent = new Intent();
        intent.putExtra("file_path", EditImageActivity.filePath);
        intent.putExtra("extra_output", savePath);
        // image_is_edit is true only when editCount is greater than 0.
        intent.putExtra("image_is_edit", this.editCount > 0);
        // Scanning the path lets media apps list the new file.
        MediaScanHelper.scanFile(getActivity(), savePath);
        Toast.makeText(getActivity(), "Image Saved: " + savePath, Toast.LENGTH_LONG).show();
        // The result is set before the promo dialog, and both dialog buttons that finish the
        // activity deliver it.
        getActivity().setResult(Activity.RESULT_OK, intent);
        showPromoDialog();
    }

    /**
     * Runs after resultBitmap has been set by the capture steps, and passes that bitmap to a new
     * task.
     */
    protected void saveImage() {
        System.out.println("hello do save image");
        // A task still pending is cancelled so only the newest snapshot is written; its
        // onCancelled dismisses its progress dialog.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveImageTask();
        saveTask.execute(resultBitmap);
    }

    /**
     * Starts at 0 and is read only when building the result intent.
     */
    protected int editCount = 0;

    /**
     * Shown after a permanent denial, when asking again would no longer bring up the system
     * prompt; OK leads to the app settings.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Attention").setMessage("Attention this action needs your permission to run you access the settings?").
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(getActivity());
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /**
     * OK tries to open a store page and then calls finish on getActivity(). If anything there throws, a
     * toast is shown and finish is skipped, but the dialog is still dismissed. Cancel dismisses
     * and finishes.
     */
    private void showPromoDialog() {
        new MaterialStyledDialog.Builder(getActivity())
                .setIcon(R.drawable.birthdaycake)
                .setTitle("Make scary masks for your profile photos")
                .setDescription("Do you want to send make scary profile pictures? Try this App.")
                .setStyle(Style.HEADER_WITH_ICON)
                .setHeaderColor(R.color.pink_toolbar)
                .setPositiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse("https://play.google.com/store/apps/details?id=com.example.app"));
                            FrameFragment.this.startActivity(intent);
                            FrameFragment.this.getActivity().finish();
                        } catch (Exception e) {
                            Toast.makeText(FrameFragment.this.getActivity(), "editor not found", Toast.LENGTH_LONG)
                                    .show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeText("Cancel").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                FrameFragment.this.getActivity().finish();
            }
        })
                .show();
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only, removed or unmounted state gives false, and the
     * save pass then shows the storage dialog instead.
     */
    public boolean isExternalStorageAvailable() {
        boolean state = false;
        String extStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            state = true;
        }
        return state;

    }


    /**
     * Keeps the latest task so the next saveImage call can cancel it.
     */
    private SaveImageTask saveTask;
    /**
     * Writes the bitmap off the UI thread behind a progress dialog, then returns to the fragment
     * on the UI thread.
     */
    private final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        private Dialog dialog;

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // A null or empty path counts as a failed save, which leads to the save_error toast.
            if (TextUtils.isEmpty(savePath)) {
                return false;
            }
            // bitmaps[0] is the resultBitmap passed to execute in saveImage.
            return ImageSaver.saveBitmap(bitmaps[0], savePath);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

        @Override
        protected void onCancelled(Boolean result) {
            // AsyncTask calls this in place of onPostExecute after a cancel, and its super
            // implementation also calls onCancelled().
            super.onCancelled(result);
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the background work starts, and kept in a field so
            // either the cancel path or the post-execute path can dismiss it.
            dialog = BitmapMerger.createProgressDialog(getActivity(), getString(R.string.saving_image), false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Once the fragment is detached, as on rotation, its activity and the dialog's window
            // are gone.
            if (getActivity() == null) {
                return;
            }
            dialog.dismiss();
            // true leads to the result intent and the promo dialog; false leaves the user on this
            // screen with an error toast.
            if (result) {
                finishWithSavedImage();
            } else {
                Toast.makeText(getActivity(), R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
