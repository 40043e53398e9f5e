/*
 * Holds the application's default SharedPreferences, looked up from the context passed to the
 * constructor.
 */
package com.teltetia.style.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private String placeholder = "";
    private SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
