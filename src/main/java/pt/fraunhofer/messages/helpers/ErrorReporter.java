package pt.fraunhofer.messages.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * Content resolver calls on the messages store that log a database error instead of throwing it:
 * a failed query gives null, a failed insert null and a failed update -1.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            checkSQLiteException(e);
            return null;
        }
    }

    public static Uri insert(ContentResolver resolver, Uri uri, ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (SQLiteException e) {
            checkSQLiteException(e);
            return null;
        }
    }

    public static int update(ContentResolver resolver, Uri uri, ContentValues values, String where,
                             String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (SQLiteException e) {
            checkSQLiteException(e);
            return -1;
        }
    }

    public static void checkSQLiteException(SQLiteException e) {
        handleException(e);
    }

    public static void handleException(Exception e) {
        MmsLog.logError("Messages store error: %s", e);
    }
}
