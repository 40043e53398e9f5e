package com.xinlan.imageeditlibrary.editimage.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanHelper {

    /**
     * Asks the media scanner to add the file at path, so that galleries list it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
