/*
 * Attaches a stream to a document that already exists in the local Couchbase Lite database. The
 * work runs on the shared executor, and the caller blocks for at most timeoutMillis.
 * appendAttachment submits a task that looks up the document, opens a new revision, sets the
 * attachment from the Attachment's id, content type and stream, and saves that revision. A missing
 * document, a save error or an interrupted or timed-out wait all become false rather than an
 * exception.
 */
package pt.fraunhofer.homesmartcompanion.couch.database.attachment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.homesmartcompanion.couch.database.BaseDatabaseOperation;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AttachmentAppender extends BaseDatabaseOperation {

    private static final String TAG = "a";



    public AttachmentAppender(Database database, ExecutorService executor, long timeoutMillis) {
        // No converter or watchdog is passed because this class only moves a stream into a
        // revision and never maps objects.
        super(database, null, executor, null, timeoutMillis);
    }

    public boolean appendAttachment(final Attachment attachment, final String documentId) {
        try {
            Future<Boolean> future = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return appendAttachmentToDocument(attachment, documentId);
                }
            });
            // A timeout only ends the wait. The task is not cancelled, so the revision may still
            // be saved after false has been returned.
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | ExecutionException | TimeoutException e) {
            AppLog.logWarnWithTag(TAG, "Failed to appendToExisting an attachment for " + attachment.getId() + " due to:");
            e.printStackTrace();
            return false;
        }
    }

    private boolean appendAttachmentToDocument(Attachment attachment, String documentId) {
        boolean attached = false;
        // getExistingDocument yields null for an unknown id, so appending never creates a
        // document, and an unknown id simply gives false.
        Document couchDoc = database.getExistingDocument(documentId);
        if (couchDoc != null) {
            UnsavedRevision newRev = couchDoc.createRevision();
            attached = saveAttachment(attachment, newRev);
        }
        return attached;
    }

    private boolean saveAttachment(Attachment attachment, UnsavedRevision newRev) {
        newRev.setAttachment(attachment.getId(), attachment.getContentType(), attachment.getContent());
        try {
            newRev.save();
            return true;
        } catch (CouchbaseLiteException e) {
            AppLog.logDebugWithTag(TAG,"Failed to appendToExisting attachment to document " + newRev.getId() + " due to:");
            e.printStackTrace();
            return false;
        }
    }

}
