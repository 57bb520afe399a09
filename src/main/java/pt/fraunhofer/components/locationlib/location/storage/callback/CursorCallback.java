/*
 * Receives a query's cursor, or null when the writer rejects the request.
 */
package pt.fraunhofer.components.locationlib.location.storage.callback;

import android.database.Cursor;

public interface CursorCallback
{
    public void onCursor(Cursor c);
}
