/*
 * Carries one query for DbWriterThread under type code 2, with the arguments of
 * SQLiteDatabase.query and a CursorCallback. It has no setters and a protected constructor, so
 * only subclasses or classes in this package fill its fields. The writer passes a null cursor
 * unless table, columns, selectionArgs and orderBy are all non-empty. Otherwise the callback gets
 * the open cursor and must close it.
 */
package pt.fraunhofer.components.locationlib.location.storage.request;

import android.database.sqlite.SQLiteDatabase;

import pt.fraunhofer.components.locationlib.location.storage.callback.CursorCallback;

public class QueryRequest extends DbRequest
{
    protected String table;
    protected String[] columns;
    protected String selection;
    protected String[] selectionArgs;
    protected String groupBy;
    protected String having;
    protected String orderBy;
    protected String limit;
    protected CursorCallback callback;

    public String getTable()
    {
        return table;
    }

    public String[] getColumns()
    {
        return columns;
    }

    public String getSelection()
    {
        return selection;
    }

    public String[] getSelectionArgs()
    {
        return selectionArgs;
    }

    public String getGroupBy()
    {
        return groupBy;
    }

    public String getHaving()
    {
        return having;
    }

    public String getOrderBy()
    {
        return orderBy;
    }

    public String getLimit()
    {
        return limit;
    }

    public CursorCallback getCallback()
    {
        return callback;
    }

    protected QueryRequest(SQLiteDatabase database)
    {
        super(2, database);
    }
}
