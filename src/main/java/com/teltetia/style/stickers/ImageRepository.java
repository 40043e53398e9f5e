/*
 * Queries the device's MediaStore for external images whose file path contains a fixed folder
 * segment, newest ID first, and turns each row into a TextHolder. The four texts hold, in order,
 * the row's ID, title, file path and display name, which is the layout GalleryAdapter reads back.
 */
package com.teltetia.style.stickers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class ImageRepository {
    private Context context;
    private Cursor cursor;
    private int index = 0;

    List<TextHolder> images;

    public ImageRepository(Context context) {
        this.context = context;
    }

    public List<TextHolder> loadImages() {

        String[] projection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME};

        // The LIKE pattern has % on both sides, so it matches any path that contains the folder
        // segment; sorting by _ID DESC puts the most recently added images first.
        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATA + " like ? ",
                new String[] {"%/Helloween Photo Editor/%"},
                MediaStore.Images.Media._ID + " DESC");


            // A new list is built on each call, so lists returned earlier are left unchanged.
            images = new ArrayList<TextHolder>();
            while (cursor.moveToNext()){
                TextHolder h = new TextHolder();
                // Column indexes 0 to 3 follow the order of the projection above.
                h.setFirstText(cursor.getString(0));
                h.setSecondText(cursor.getString(1));
                h.setThirdText(cursor.getString(2));
                h.setFourthText(cursor.getString(3));
                images.add(h);
            }
            cursor.close();

        return images;
    }
}
