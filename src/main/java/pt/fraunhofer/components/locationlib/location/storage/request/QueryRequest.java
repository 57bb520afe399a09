package pt.fraunhofer.components.locationlib.location.storage.request;

import pt.fraunhofer.components.locationlib.location.storage.callback.CursorCallback;

/**
 * Query parameters for the writer thread. There are no setters, so values come only from
 * subclasses, and the callback receives the cursor still open.
 */
public class QueryRequest extends DbRequest
{
    private String table;
    private String[] columns;
    private String selection;
    private String[] selectionArgs;
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;
    private CursorCallback callback;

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

    protected QueryRequest()
    {
        super(2, null);
    }
}
