/*
 * Runs queued database requests one at a time on its own thread. run takes each DbRequest from the
 * shared blocking queue, dispatch picks a handler by the request's type code, and the handler
 * performs the insert, delete or query on the request's database. Each result goes back through
 * the request's callback. Producers only add to the queue, so callbacks fire on this thread in the
 * order the requests were queued.
 */
package pt.fraunhofer.components.locationlib.location.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pt.fraunhofer.components.locationlib.location.storage.callback.CountCallback;
import pt.fraunhofer.components.locationlib.location.storage.callback.CursorCallback;
import pt.fraunhofer.components.locationlib.location.storage.callback.RowIdCallback;
import pt.fraunhofer.components.locationlib.location.storage.request.DbRequest;
import pt.fraunhofer.components.locationlib.location.storage.request.DeleteRequest;
import pt.fraunhofer.components.locationlib.location.storage.request.InsertRequest;
import pt.fraunhofer.components.locationlib.location.storage.request.QueryRequest;
import pt.fraunhofer.components.locationlib.util.ScLog;

public class DbWriterThread extends Thread
{
    private static final String TAG = "a";
    /**
     * The initial empty queue is replaced by the constructor argument, so the writer reads only
     * from the queue its creator shares with it.
     */
    private BlockingQueue<DbRequest> queue = new LinkedBlockingQueue<>();

    public DbWriterThread(BlockingQueue<DbRequest> queue)
    {
        this.queue = queue;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            // take blocks until a request arrives. An interrupt while waiting throws
            // InterruptedException and the catch ends the thread; an interrupt between requests
            // fails this check instead.
            while(!isInterrupted())
            {
                dispatch(queue.take());
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    private void dispatch(DbRequest req)
    {
        //request types: 0 = insert, 1 = delete, 2 = query
        switch (req.getType())
        {
            // Any type code other than 0, 1 or 2 matches no case, so the request is dropped
            // without a callback. The casts rely on each subclass constructor fixing its own code.
            case 2:
                executeQuery((QueryRequest) req);
                break;
            case 0:
                executeInsert((InsertRequest) req);
                break;
            case 1:
                executeDelete((DeleteRequest) req);
                break;
        }
    }

    private void executeDelete(DeleteRequest req)
    {
        SQLiteDatabase db           = req.getDatabase();
        CountCallback  callback     = req.getCallback();
        String         table        = req.getTable();
        String         whereClause  = req.getWhereClause();
        String[]       whereArgs    = req.getWhereArgs();

        // A null database or empty table skips the delete but still reports 0, so a caller waiting
        // on the count always gets a reply; the callback itself is optional. A null whereClause
        // deletes every row of the table.
        if(db != null && !TextUtils.isEmpty(table))
        {
            int deleted = db.delete(table, whereClause, whereArgs);
            if(callback != null) callback.onCount(deleted);
        }
        else
        {
            ScLog.logError(TAG, "database is null or tableName is empty");
            if(callback != null) callback.onCount(0);
        }
    }

    private void executeQuery(QueryRequest req)
    {
        SQLiteDatabase db           = req.getDatabase();
        CursorCallback callback     = req.getCallback();
        String         table        = req.getTable();
        String[]       columns      = req.getColumns();
        String         selection    = req.getSelection();
        String[]       selectionArgs= req.getSelectionArgs();
        String         groupBy      = req.getGroupBy();
        String         having       = req.getHaving();
        String         orderBy      = req.getOrderBy();
        String         limit        = req.getLimit();

        // The query runs only if columns, selectionArgs, table and orderBy are all non-empty,
        // while selection, groupBy, having and limit may be null. A query with no ? arguments or
        // no ordering is therefore rejected with a null cursor.
        if(db != null &&
           !isEmpty(columns) &&
           !isEmpty(selectionArgs) &&
           !TextUtils.isEmpty(table) &&
           !TextUtils.isEmpty(orderBy))
        {
            Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // The cursor is handed over open and this thread never closes it, so closing it is up
            // to the callback.
            if(callback != null) callback.onCursor(c);
        }
        else
        {
            ScLog.logError(TAG, "One or more arguments invalid.");
            if(callback != null) callback.onCursor(null);
        }
    }

    private void executeInsert(InsertRequest req)
    {
        SQLiteDatabase db           = req.getDatabase();
        RowIdCallback  callback     = req.getCallback();
        // Requires a non-null database and callback. insert returns -1 when the row can't be
        // written, and that value is passed on unchanged.
        long rowId                  = db.insert(req.getTable(), req.getNullColumnHack(), req.getValues());
        callback.onRowId(rowId);
    }

    /**
     * Both null and zero-length arrays count as empty.
     */
    private boolean isEmpty(String[] args)
    {
        return args == null || args.length == 0;
    }
}
