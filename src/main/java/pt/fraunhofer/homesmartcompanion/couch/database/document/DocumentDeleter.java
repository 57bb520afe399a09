/*
 * Deletes a document by id from the local Couchbase Lite database on the shared executor.
 * deleteSync blocks on deleteAsync's future for at most timeoutMillis. A missing id, a library
 * error and a timed-out wait all come out as false, so callers cannot tell an absent document from
 * a failed delete.
 */
package pt.fraunhofer.homesmartcompanion.couch.database.document;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.homesmartcompanion.couch.database.BaseDatabaseOperation;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DocumentDeleter extends BaseDatabaseOperation {
    private static final String TAG = "c";

    public DocumentDeleter(Database database, ExecutorService executor, long timeoutMillis) {
        super(database, null, executor, null, timeoutMillis);
    }


    public Future<Boolean> deleteAsync(final String docId) {
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleteExisting(docId);
            }
        });
        return future;
    }

    public boolean deleteSync(final String docId) {
        boolean deleted = false;
        try {
            // On timeout the deletion is not cancelled, so it may still happen after false is
            // returned.
            deleted = deleteAsync(docId).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | TimeoutException | ExecutionException e) {
            AppLog.logWarnWithTag(TAG, "sync: Failed to delete document " + docId + " due to:");
            e.printStackTrace();
        }
        return deleted;
    }

    private boolean deleteExisting(String docId) {
        boolean deleted = false;
        Document couchDoc = database.getExistingDocument(docId);
        // An unknown id is not treated as an error here; the result is simply false.
        if (couchDoc != null) {
            deleted = deleteDocument(couchDoc);
        }
        return deleted;
    }

    private boolean deleteDocument(Document couchDoc) {
        boolean deleted;
        try {
            deleted = couchDoc.delete();
        } catch (final CouchbaseLiteException e) {
            // The id is used only in the log message, with a placeholder when the document reports
            // none.
            String id = couchDoc.getId() == null ? "???" : couchDoc.getId();
            AppLog.logDebugWithTag(TAG, "Failed to delete the document with id " + id + " due to:");
            e.printStackTrace();
            deleted = false;
        }
        return deleted;
    }

}
