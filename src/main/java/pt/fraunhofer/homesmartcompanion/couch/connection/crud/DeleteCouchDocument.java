/*
 * Deletes a document by id on the shared executor. async returns the future, and sync waits for it
 * up to the timeout, turning an interruption, task error or timeout into false. An absent document
 * gives false without touching the database.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.crud;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.connection.BaseCouchOperation;

public class DeleteCouchDocument extends BaseCouchOperation {

    private static final String TAG = DeleteCouchDocument.class.getSimpleName();

    public DeleteCouchDocument(
            final Database database,
            final ExecutorService dbOperationExecutor,
            final long dbOperationTimeoutMs) {
        super(database, null, dbOperationExecutor, null, dbOperationTimeoutMs);
    }

    public Future<Boolean> async(final String deletedDocumentId) {
        Callable<Boolean> operation = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deletePojoIfPossible(deletedDocumentId);
            }
        };
        return mDbOperationExecutor.submit(operation);
    }

    public boolean sync(String documentId) {
        Future<Boolean> wasDocumentDeleted = async(documentId);
        try {
            // Waits up to mDbOperationTimeoutMs. A timeout leaves the delete task running, so the
            // document may still be removed after false is returned.
            return wasDocumentDeleted.get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            Logger.error(TAG, "sync: Failed to delete document " + documentId + " due to:");
            e.printStackTrace();
            return false;
        }
    }

    private boolean deletePojoIfPossible(String documentId) {
        // getExistingDocument does not create a document, so deleting an unknown id writes
        // nothing.
        Document document = mDatabase.getExistingDocument(documentId);
        if (document != null) {
            return attemptToDeleteDocFromDatabase(document);
        }
        return false;
    }

    private boolean attemptToDeleteDocFromDatabase(Document documentToBeDeleted) {
        try {
            // The boolean that delete reports is returned as is, and a CouchbaseLiteException
            // becomes false below.
            return documentToBeDeleted.delete();
        } catch (CouchbaseLiteException e) {
            // The fallback text keeps the log line readable when the document has no id.
            String id = documentToBeDeleted.getId() == null ? "???" : documentToBeDeleted.getId();
            Logger.warn(TAG, "Failed to delete the document with id " + id + " due to:");
            e.printStackTrace();
            return false;
        }
    }


}
