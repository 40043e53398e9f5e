/*
 * Shows a help dialog built from an AlertDialog, with the app icon and name as its title, a help
 * layout as its body and one positive button whose handler is empty, so pressing it only closes
 * the dialog. The host activity's orientation is held from onCreate until onDismiss.
 */
package com.teltetia.style.stickers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class InfoDialogFragment extends DialogFragment{
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME, together with the application's own theme, drops the default frame of
        // the fragment dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, getActivity().getApplicationInfo().theme);
        Log.d("Makeup", "In Info Fragment");
        // Locks the activity to whichever orientation it has now, so rotating the device does not
        // change it while this dialog is shown. onDismiss releases the lock.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            // Any orientation other than portrait, including square or undefined, locks to
            // landscape.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setIcon(R.drawable.icon).setTitle(getResources().getString(R.string.app_name));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.optin_yesbtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The help layout is inflated with a null parent, so layout params set on its root element
        // are not applied.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.help, null));
        return builder.create();
    }
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
