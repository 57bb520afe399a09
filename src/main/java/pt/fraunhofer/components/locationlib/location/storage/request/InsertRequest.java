/*
 * Carries one insert for DbWriterThread under type code 0. setInsertArgs gives the table, the
 * null-column hack and the column values. The RowIdCallback receives the new row id, or -1 when
 * SQLiteDatabase.insert fails. The writer calls the callback without a null check, so it must be
 * set before the request is queued.
 */
package pt.fraunhofer.components.locationlib.location.storage.request;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import pt.fraunhofer.components.locationlib.location.storage.callback.RowIdCallback;

public class InsertRequest extends DbRequest
{
    private String table;
    private String nullColumnHack;
    private ContentValues values;
    private RowIdCallback callback;

    public InsertRequest(SQLiteDatabase database)
    {
        super(0, database);
    }

    public RowIdCallback getCallback()
    {
        return callback;
    }

    public void setCallback(RowIdCallback callback)
    {
        this.callback = callback;
    }

    public void setInsertArgs(String table, String nullColumnHack, ContentValues values)
    {
        this.table = table;
        this.nullColumnHack = nullColumnHack;
        this.values = values;
    }

    public String getTable()
    {
        return table;
    }

    public String getNullColumnHack()
    {
        return nullColumnHack;
    }

    public ContentValues getValues()
    {
        return values;
    }
}
