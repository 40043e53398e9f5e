// Stand-in for the device's media store of images (authority "media", rows under
// content://media/external/images/media), which Robolectric lacks; for runs and tests only.
// An in-memory SQLite table answers query, insert, update and delete, and openFile opens the file
// behind a row. Register it as the device would:
//     Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
package mediastore.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MediaStore.Images.Media.TITLE + " TEXT, "
                + MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.DISPLAY_NAME
                + " TEXT, " + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                + MediaStore.Images.Media.IS_PENDING + " INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    /**
     * Adds a row and returns its Uri. A row given no file (as MediaStore.Images.Media.insertImage
     * does) gets one in the files folder, named by its id, for openFile to write.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        Uri row = ContentUris.withAppendedId(uri, id);
        if (!values.containsKey(MediaStore.Images.Media.DATA)) {
            ContentValues file = new ContentValues();
            file.put(MediaStore.Images.Media.DATA,
                    new File(getContext().getFilesDir(), id + ".jpg").getAbsolutePath());
            update(row, file, null, null);
        }
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    /** Opens the file named in the row's _data column. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    /** No caller asks for types. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A row Uri (ending in its id) narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, MediaStore.Images.Media._ID + "=?")
                : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    private static boolean isRow(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }
}
