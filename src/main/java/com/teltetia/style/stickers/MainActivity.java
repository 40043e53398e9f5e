/*
 * Home screen that takes a photo from the camera or a gallery pick through the CropImage crop step
 * and then into an image editor, and also hosts share, rate, feedback, privacy, about and help
 * actions. Image-source buttons start the camera under request code 1337 or the picker under 1.
 * onActivityResult sends either image to CropImage, and sends the crop result to the editor chosen
 * by targetActivity. tempImageUri and targetActivity carry state between these steps and are saved
 * and restored across recreation. One InterstitialAd is created in setupAds and is reloaded after
 * each image action.
 */
package com.teltetia.style.stickers;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.EraseBackround;

import java.io.File;
import java.util.List;

import permissions.helper.base.app.PermissionActivity;
import permissions.helper.base.app.PermissionCallback;

/**
 * Home screen. Each image-source button first checks its permission. If isLoaded() is true, it
 * calls show() and works only when the listener's onAdClosed() fires; otherwise at once. Either
 * way it then requests the next ad.
 */
public class MainActivity extends PermissionActivity {

    /**
     * Sent as the only address in the feedback e-mail's EXTRA_EMAIL array.
     */
    public static String supportEmail = "feedback@apps.example";

    Activity hostActivity;
    /**
     * Created once in setupAds. Each image button reads isLoaded(), may show the ad and swap in
     * its own listener, and then reloads it.
     */
    public InterstitialAd interstitialAd;
    /**
     * Chooses the editor after cropping: 1 opens EditImageActivity, 2 opens EraseBackround, and
     * any other value opens nothing.
     */
    int targetActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first because the activity can be recreated while the camera or crop screen is
        // open, and the pending result needs both values.
        if (savedInstanceState != null) {
            tempImageUri = savedInstanceState.getParcelable("temp_image_uri");
            targetActivity = savedInstanceState.getInt("target_activity");
        }

        StartAppSDK.init(this, "", false);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.GLOOMY)
                        .setAppName("Trap Style Photo Editor")
                        .setLogo(R.drawable.icon)
                        .setOrientation(SplashConfig.Orientation.PORTRAIT)
        );


        setContentView(R.layout.activity_main);
        hostActivity = this;
        // Must run before any click can happen, because every image button dereferences
        // interstitialAd.
        setupAds();

        Button camera = (Button) findViewById(R.id.camera_btn);
        Button Gallery = (Button) findViewById(R.id.gallery_btn);

        Button rate = (Button) findViewById(R.id.rate);
        Button more = (Button) findViewById(R.id.moreapps);
        Button share = (Button) findViewById(R.id.share);
        Button myalbum = (Button) findViewById(R.id.myalbum);
        Button privacy = (Button) findViewById(R.id.privacy);
        Button feedback = (Button) findViewById(R.id.feedback);
        Button about = (Button) findViewById(R.id.about);
        final ImageView helpBtn = (ImageView) findViewById(R.id.help_icon);


        // Held in a final local so the anonymous camera listener can capture it.
        final PackageManager packageManager = this.getPackageManager();
        // Asks for all three permissions at launch. onGranted does nothing here, because each
        // button repeats its own check before acting.
        checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied() {
                Toast.makeText(MainActivity.this, "Application might not run without this permission", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermanentlyDenied() {
                // At launch a permanent denial goes straight to app settings, unlike the buttons,
                // which show showPermissionDeniedDialog first.
                openAppSettings(MainActivity.this);
            }
        });


        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A device without the camera feature never reaches the permission check; it gets
                // a dialog whose OK button opens app settings.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Log.i("camera_btn", "This device has camera_btn!");
                    // Set before the permission check so it already holds 1 when the crop result
                    // arrives.
                    targetActivity = 1;

                    // Only CAMERA is checked here; the capture file goes to the app's own external
                    // files folder.
                    checkPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // The action must wait for onAdClosed(). Launching it right after show() would
                            // start the camera while the ad is still on screen.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                // This listener stays on the ad after it closes. Each later show()
                                // in this class is followed by setting a new one.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();

                                        // Requires a fully mounted volume, since the camera writes
                                        // the capture file there.
                                        if (isStorageWritable()) {
                                            launchCamera();
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                                            builder.setTitle(R.string.attention);
                                            builder.setMessage("Storage is not available!");
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    openAppSettings(MainActivity.this);
                                                }
                                            });
                                            builder.setNegativeButton(R.string.cancel, null);
                                            builder.show();
                                        }

                                    }
                                });
                            } else {
                                // No ad is ready, so the camera starts at once with the same
                                // storage check.
                                if (isStorageWritable()) {
                                    launchCamera();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                                    builder.setTitle(R.string.attention);
                                    builder.setMessage("Storage is not available!");
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openAppSettings(MainActivity.this);
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel, null);
                                    builder.show();
                                }

                            }

                            loadAdRequest();
                        }

                        @Override
                        public void onDenied() {
                            // A plain denial only shows a toast; the next tap asks again.
                            Toast.makeText(MainActivity.this, "Application might not run without this permission", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            // Permanently denied: the system will not prompt again, so the dialog
                            // offers app settings.
                            showPermissionDeniedDialog();

                        }
                    });
                } else {
                    Log.i("camera_btn", "This device has no camera_btn!");

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(R.string.attention)
                            .setMessage("This device has no camera_btn!")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();


                }
            }
        });

        Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery picks also end in EditImageActivity after cropping.
                targetActivity = 1;

                // Picking an existing image needs only read access.
                checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // A read-only mount is enough here, unlike the camera path.
                                    if (isStorageReadable()) {
                                        // Request code 1 is the one onActivityResult's gallery
                                        // case matches.
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                                        builder.setTitle(R.string.attention);
                                        builder.setMessage("Storage is not available!");
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openAppSettings(MainActivity.this);
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, null);
                                        builder.show();
                                    }

                                }
                            });
                        } else {
                            if (isStorageReadable()) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 1);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(R.string.attention);
                                builder.setMessage("Storage is not available!");
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings(MainActivity.this);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.show();
                            }
                        }
                        loadAdRequest();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(MainActivity.this, "Application might not run without this permission", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        showPermissionDeniedDialog();

                    }
                });
            }
        });

        myalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album opens myGallery directly, with no crop step, so targetActivity is left
                // unchanged.
                checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    if (isStorageReadable()) {
                                        // Explicit intent for myGallery, using the application
                                        // context.
                                        Intent intent2 = new Intent(getApplicationContext(), myGallery.class);
                                        startActivity(intent2);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                                        builder.setTitle(R.string.attention);
                                        builder.setMessage("Storage is not available!");
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openAppSettings(MainActivity.this);
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, null);
                                        builder.show();
                                    }


                                }
                            });
                        } else {
                            if (isStorageReadable()) {
                                Intent intent2 = new Intent(getApplicationContext(), myGallery.class);
                                startActivity(intent2);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(R.string.attention);
                                builder.setMessage("Storage is not available!");
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings(MainActivity.this);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.show();
                            }
                        }
                        loadAdRequest();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(MainActivity.this, "Application might not run without this permission", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        showPermissionDeniedDialog();
                    }
                });
            }
        });


        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new fragment on every tap. Each tap adds its own back-stack entry, so two taps
                // need two back presses to clear.
                AboutFragment frag = new AboutFragment();
                showFragment(frag);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the installed package name, so the link always points at this app's
                // own store page.
                String linkurl = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

                // The link is appended directly after the share_app text, so any space before it
                // must come from the string resource.
                String sharebody = MainActivity.this.getApplicationContext().getResources().getString(R.string.share_app) + linkurl;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share It");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody);

                startActivity(Intent.createChooser(sharingIntent, "Share App!"));
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed developer page in whatever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same store link that the share button builds.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(intent);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PrivacyDialog fragment = new PrivacyDialog();
                // Shown through the activity's framework fragment manager, not the support manager
                // used by showFragment. It is therefore outside the count that onBackPressed
                // checks.
                fragment.show(getFragmentManager(), "");
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // NEW_TASK makes the mail app run in its own task.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This MIME type limits which apps the chooser offers.
                emailIntent.setType("vnd.android.cursor.item/email");
                // EXTRA_EMAIL must be a String array, even for one recipient.
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{supportEmail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(emailIntent, "Send mail using..."));


            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialogFragment fragment = new InfoDialogFragment();
                Log.d("Makeup", "OnOptionSelected");
                // Shown like PrivacyDialog, on the framework fragment manager with an empty tag.
                fragment.show(getFragmentManager(), "");
            }
        });

    }


    /**
     * Any result other than RESULT_OK or the crop step's error is ignored, including a cancelled
     * camera, pick or crop. Codes: 1337 is the camera, 1 is the gallery, and the CropImage codes
     * are the crop step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) throws NullPointerException {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop error code passes through so that its case below can show a toast.
        if (resultCode != RESULT_OK && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            return;
        }
        // Switches on requestCode when the result is OK, and on resultCode otherwise. For example,
        // OK with request 1 goes to the gallery case, while a failed crop goes to the error case
        // whatever its request code.
        switch (resultCode == RESULT_OK ? requestCode : resultCode) {
            case 1337:

                try {
                    // With EXTRA_OUTPUT set, the camera returns no data; the image is at the URI
                    // saved by createTempImageUri, which onSaveInstanceState keeps if the activity
                    // is recreated meanwhile.
                    final Uri imageUri = getTempImageUri();
                    if (imageUri == null) {
                        Toast.makeText(MainActivity.this, "Error in loading image from camera_btn. Please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Starting the crop from this activity makes its result return here under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(MainActivity.this);
                } catch (Exception e) {
                    // Failures are only logged; the user sees no message.
                    Log.e("Camera loading error", "Error while creating temp file", e);
                }
                break;
            case 1:
                try {
                    // The picker returns the chosen image's content URI in data. If data itself is
                    // null, the NullPointerException is caught below and only logged.
                    final Uri imageUri = data.getData();
                    if (imageUri == null) {
                        Toast.makeText(MainActivity.this, "Error in loading image from Gallery. Please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(MainActivity.this);
                } catch (Exception e) {
                    Log.e("Gallrey Image loading", "Error while creating temp file", e);
                }

                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // A null URI from getUri() ends the flow with a toast, and no editor opens.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    final Uri croppedImageUri = result.getUri();
                    if (croppedImageUri == null) {
                        Toast.makeText(this, "Error while cropping image. Please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (targetActivity == 1) {
                        Intent intent = new Intent(MainActivity.this, EditImageActivity.class);
                        intent.setData(croppedImageUri);
                        startActivity(intent);

                    } else if (targetActivity == 2) {

                        Intent intent = new Intent(MainActivity.this, EraseBackround.class);
                        intent.setData(croppedImageUri);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Errors while starting the editor are only printed.
                    e.printStackTrace();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                // Reached for a failed crop, whichever request it answers.
                Toast.makeText(this, "Error in loading image please try again!", Toast.LENGTH_LONG).show();
                break;
        }
    }


    /**
     * Puts the fragment into R.id.frame under the tag "fragment_screen". onBackPressed later
     * consults the same manager's count through getBackStackEntryCount().
     */
    public void showFragment(Fragment fragment) {
        Log.i("Fragment", "fragments");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever is in the frame. addToBackStack records the change so that a
        // back press restores it.
        ft.replace(R.id.frame, fragment, "fragment_screen");
        ft.addToBackStack(null);
        // Does not throw if called after onSaveInstanceState, but then the change may be lost if
        // the activity is recreated.
        ft.commitAllowingStateLoss();

    }


    private Uri tempImageUri;

    /**
     * Always the same file name in this app's external files folder, which the app reads without
     * the storage permission, so each capture overwrites the last. The URI is kept for the 1337
     * result.
     */
    public Uri createTempImageUri() {
        // Called from launchCamera, so each capture overwrites the previous temp file.
        tempImageUri = Uri.fromFile(new File(
                getExternalFilesDir(null), "temp_image.png"));
        return tempImageUri;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without target_activity, a recreated activity would hold 0, and the crop result would
        // open no editor.
        outState.putParcelable("temp_image_uri", tempImageUri);
        outState.putInt("target_activity", targetActivity);
    }

    /**
     * Creates the interstitial for AppConstants.adUnitId and starts its first load. The listener's
     * onAdLoaded() override only calls super.
     */
    public void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.adUnitId);

        // Replaced by the first image button that shows the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });

        loadAdRequest();
    }

    public void loadAdRequest() {
        // A request with no extra options, loaded into the shared interstitial. It runs once from
        // setupAds and after each image action.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

    }

    private void launchCamera() throws ActivityNotFoundException {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to this URI. createTempImageUri
        // also stores the URI for the 1337 result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createTempImageUri());
        // The 1337 code routes the result to the camera case in onActivityResult.
        startActivityForResult(intent, 1337);
    }

    private void showPermissionDeniedDialog() {
        // Used when a button's permission is permanently denied. OK opens app settings so the user
        // can grant it there.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.messageperm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(MainActivity.this);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();

    }


    /**
     * True only for MEDIA_MOUNTED; a read-only volume gives false.
     */
    public boolean isStorageWritable() {
        boolean isWriteable = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isWriteable = true;
        }

        return isWriteable;
    }


    /**
     * Unlike isStorageWritable, this also accepts a read-only volume. For example,
     * MEDIA_MOUNTED_READ_ONLY gives true here and false there.
     */
    public boolean isStorageReadable() {

        boolean isReadOnly = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            isReadOnly = true;
        }
        return isReadOnly;
    }

    /**
     * When fm.getBackStackEntryCount() is above zero, handleBackStack takes the press. If it returns
     * false the press is swallowed, because the exit dialog appears only when that count is zero.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // After one About tap the count is 1, so back pops that entry. The next back press sees 0
        // and shows the exit dialog.
        if (fm.getBackStackEntryCount() > 0) {

            if (handleBackStack(fm))
                return;

        } else {
            showExitDialog();
        }


    }

    public void showExitDialog() {

        // Yes finishes the activity; No only closes the dialog and keeps the screen.
        new MaterialStyledDialog.Builder(this)
                .setTitle("Exit")
                .setDescription("Do you really want to exit?")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.pink_toolbar)
                .setPositiveText("Yes").onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeText("No").onNegative(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();
                    }
                })

                .show();
    }


    /**
     * Tries this manager first. If its back stack is empty, it recurses into the child fragment
     * manager of each visible fragment. The first success returns true; a null manager, or nothing
     * handled, gives false.
     */
    private boolean handleBackStack(FragmentManager manager) {
        if (manager != null) {
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                // popBackStack() only enqueues the pop, so the root count read here is still the
                // pre-pop value. With one entry it is 1, and get(0) is resumed.
                manager.getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 1).onResume();
                return true;
            } else {
                // With no stack entries here, nested fragments get a chance to consume the press.
                List<Fragment> fragments = manager.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (Fragment f : fragments) {
                        if (f != null && f.isVisible()) {
                            if (handleBackStack(f.getChildFragmentManager()))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null until createTempImageUri runs or a saved value is restored in onCreate.
     */
    public Uri getTempImageUri() {
        return tempImageUri;
    }
}
