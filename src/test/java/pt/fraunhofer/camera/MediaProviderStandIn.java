package pt.fraunhofer.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stand-in for the phone's media store (authority media) in the form the gallery and the app's
 * ringtones use it, with the file path given on insert: Robolectric's own fake refuses a given
 * path. Images, videos and audio are rows of an in-memory SQLite table, those of the internal volume
 * apart from the external ones; the bucket is the folder's name, the title key derived from the title.
 */
public class MediaProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    public static MediaProviderStandIn install() {
        return Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, title TEXT, _display_name TEXT,"
                + " datetaken INTEGER, date_modified INTEGER, mime_type TEXT, orientation INTEGER DEFAULT 0,"
                + " latitude DOUBLE, longitude DOUBLE, mini_thumb_magic INTEGER, _size INTEGER, width INTEGER,"
                + " height INTEGER, duration INTEGER, resolution TEXT, bucket_display_name TEXT, title_key TEXT, artist TEXT,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    /** The kind of item; "external" holds every volume but the internal one, as on Android. */
    private static String kind(Uri uri) {
        return ("internal".equals(uri.getPathSegments().get(0)) ? "internal/" : "") + uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        String where = uri.getPathSegments().size() > 3 ? "kind = ? AND _id = ?" : "kind = ?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String[] own = uri.getPathSegments().size() > 3
                ? new String[]{kind(uri), uri.getLastPathSegment()} : new String[]{kind(uri)};
        if (selectionArgs == null) {
            return own;
        }
        String[] all = Arrays.copyOf(own, own.length + selectionArgs.length);
        System.arraycopy(selectionArgs, 0, all, own.length, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", kind(uri));
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("title_key", MediaStore.Audio.keyFor(values.getAsString(MediaStore.MediaColumns.TITLE)));
        Uri item = ContentUris.withAppendedId(uri, db.insert("files", null, row));
        // The item's content is its file; Robolectric's resolver opens it through this
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
