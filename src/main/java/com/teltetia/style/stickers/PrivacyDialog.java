/*
 * Builds a one-button alert dialog from string resources for the privacy title and text; the OK
 * button has no listener, so tapping it only dismisses the dialog.
 */
package com.teltetia.style.stickers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Dialog showing the privacy text with one button that closes it.
 */
public class PrivacyDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
