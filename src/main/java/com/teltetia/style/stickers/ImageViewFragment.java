/*
 * Shows one image full screen from the path and list position passed in its arguments, with a
 * bottom menu for deleting or sharing it. Tapping the image toggles the menu with a slide
 * animation. Deleting, after a confirmation, removes the file and its MediaStore row, asks the
 * media scanner to rescan the path, then tells the hosting myGallery to drop the list entry and go
 * back. Sharing inserts a downsampled copy into MediaStore and sends its URI through a chooser.
 */
package com.teltetia.style.stickers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import java.io.File;

public class ImageViewFragment extends Fragment implements View.OnTouchListener {

    String imagePath;
    int imagePosition;
    ImageView mainImageView;
    Button deleteButton;
    Button shareButton;
    /**
     * Downsampled decode of the image, which is used only for sharing.
     */
    Bitmap bitmap;
    private TableLayout bottomMenu;
    /**
     * Starts true, so the first tap hides the menu.
     */
    private Boolean menuVisible = true;

    public static boolean menuShown = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These keys match the ones set in GalleryAdapter.openImage; the defaults apply only if a
        // key is missing.
        imagePath=getArguments().getString("image_path", "nothing/valuese/are/more");
        imagePosition=getArguments().getInt("image_position", 0);
        Log.d("ImagePath",imagePath);
        Log.i("image_info", imagePath + " " + imagePosition);
        View rootView = inflater.inflate(R.layout.view_image, container, false);
        mainImageView=(ImageView)rootView.findViewById(R.id.mainImageView);
        mainImageView.setImageURI(Uri.parse(imagePath));
        bottomMenu= (TableLayout) rootView.findViewById(R.id.menuBottom);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The decoder rounds inSampleSize down to a power of two, so 3 acts as 2: a 3000x2400
        // photo decodes to 1500x1200.
        bmOptions.inSampleSize = 3;
        bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        mainImageView.setOnTouchListener(this);

        deleteButton=(Button)rootView.findViewById(R.id.delButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set title
                alertDialogBuilder.setTitle(getString(R.string.removeoption));

                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.deleteimage))
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            // The steps run in order: file and MediaStore row first, then the
                            // rescan, then the list entry is removed, and last the activity goes
                            // back, which pops this fragment.
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                File file = new File(imagePath);
                                file.delete();
                                // The row is matched on its DATA column being equal to the file's
                                // absolute path, so the gallery query no longer finds it.
                                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {file.getAbsolutePath()});
                                // The scan runs asynchronously, and its callback only logs the
                                // result.
                                MediaScannerConnection.scanFile(getActivity(),
                                        new String[] { imagePath },
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri)
                                            {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                                ((myGallery)getActivity()).removeItem(imagePosition);
                                ((myGallery)getActivity()).onBackPressed();
                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();


            }
        });

        shareButton=(Button)rootView.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // insertImage writes the decoded bitmap as a new MediaStore image titled MyImage
                // and returns its content URI string, so each share adds one more copy.
                Uri selectedImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                        bitmap, "MyImage", null));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The stream is labelled as JPEG, and the chooser lets the user pick the app that
                // receives it.
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, selectedImageUri);
                startActivity(Intent.createChooser(shareIntent , "Share image using"));

            }
        });



        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP toggles the menu, so one tap flips it once; returning true for every
        // event keeps later events of the gesture coming to this listener.
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_UP:
                if(menuVisible) {
                    menuVisible=false;
                    Animation bottomMenu_Down = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_bottom_slide_down);
                    bottomMenu.setVisibility(View.GONE);
                    bottomMenu.startAnimation(bottomMenu_Down);
                    // After each change of visibility, bringToFront keeps the menu drawn above the
                    // image.
                    bottomMenu.bringToFront();
                }else{
                    menuVisible=true;
                    Animation bottomMenu_Up = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_bottom_slide_up);
                    bottomMenu.setVisibility(View.VISIBLE);
                    bottomMenu.startAnimation(bottomMenu_Up);
                    bottomMenu.bringToFront();
                }

                break;

        }
        return true;
    }
}
