/*
 * Base for queued database work. It holds the type code that DbWriterThread.dispatch uses to pick
 * a handler (0 insert, 1 delete, 2 query) and the database the request runs against.
 */
package pt.fraunhofer.components.locationlib.location.storage.request;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbRequest
{
    private final int type;
    private final SQLiteDatabase database;

    public DbRequest(int type, SQLiteDatabase database)
    {
        this.type = type;
        this.database = database;
    }

    public int getType()
    {
        return type;
    }

    public SQLiteDatabase getDatabase()
    {
        return database;
    }
}
