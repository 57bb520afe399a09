/*
 * Carries one delete for DbWriterThread under type code 1. setQuery sets the table, where clause
 * and arguments together, and an optional CountCallback receives the number of deleted rows. Until
 * setQuery is called the table is null, so the writer reports 0 without deleting anything.
 */
package pt.fraunhofer.components.locationlib.location.storage.request;

import android.database.sqlite.SQLiteDatabase;

import pt.fraunhofer.components.locationlib.location.storage.callback.CountCallback;

public class DeleteRequest extends DbRequest
{
    private String table;
    private String whereClause;
    private String[] whereArgs;
    private CountCallback callback;

    public DeleteRequest(SQLiteDatabase database)
    {
        super(1, database);
    }

    public void setQuery(String table, String whereClause, String[] whereArgs)
    {
        this.table = table;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    public String getTable()
    {
        return table;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public String[] getWhereArgs()
    {
        return whereArgs;
    }

    public CountCallback getCallback()
    {
        return callback;
    }

    public void setCallback(CountCallback callback)
    {
        this.callback = callback;
    }
}
