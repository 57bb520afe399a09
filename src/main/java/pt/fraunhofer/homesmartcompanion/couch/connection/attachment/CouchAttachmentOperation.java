/*
 * Adds a binary attachment to a document that already exists in a Couchbase Lite database. The
 * write runs on a shared executor, and the caller is blocked until it finishes or the timeout
 * passes. appendToExisting submits appendAttachmentIfDocExists, which looks the document up
 * without creating it. If the document is found, it builds a new revision, sets the attachment on
 * it and saves it. A missing document, a save error, an interruption, a task exception or a
 * timeout each ends in false rather than a thrown exception.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.attachment;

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

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.connection.BaseCouchOperation;

public class CouchAttachmentOperation extends BaseCouchOperation {

    private static final String TAG = CouchAttachmentOperation.class.getSimpleName();

    public CouchAttachmentOperation(
            final Database database,
            final ExecutorService dbOperationExecutor,
            final long dbOperationTimeoutMs) {
        // The parser and the block watcher are passed as null, and nothing in this class reads
        // them.
        super(database, null, dbOperationExecutor, null, dbOperationTimeoutMs);
    }

    public boolean appendToExisting(final DatabaseAttachment attachment, final String attachmentDocumentId) {
        Future<Boolean> wasAttachmentSaved;
        try {
            wasAttachmentSaved = mDbOperationExecutor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return appendAttachmentIfDocExists(attachment, attachmentDocumentId);
                }
            });
            // Blocks for up to mDbOperationTimeoutMs. A timed get does not cancel the task, so the
            // write may still complete after false has been returned.
            return wasAttachmentSaved.get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error(TAG, "Failed to appendToExisting an attachment for " + attachment.getId() + " due to:");
            e.printStackTrace();
            return false;
        }
    }

    private boolean appendAttachmentIfDocExists(DatabaseAttachment attachment, String documentId) {
        // getExistingDocument returns null for an absent id instead of creating a document, so an
        // unknown id gives false and nothing is written.
        Document document = mDatabase.getExistingDocument(documentId);
        if (document != null) {
            return addAttachmentAndSaveRevision(attachment, document.createRevision());
        }
        return false;
    }

    private boolean addAttachmentAndSaveRevision(DatabaseAttachment attachment, UnsavedRevision revision) {
        revision.setAttachment(
                attachment.getId(),
                attachment.getContentType(),
                attachment.getData());

        try {
            // Only a successful save returns true. A CouchbaseLiteException is logged and turned
            // into false, so an exception reaches the executor only if setAttachment itself
            // throws.
            revision.save();
            return true;
        } catch (CouchbaseLiteException e) {
            Logger.warn(TAG, "Failed to appendToExisting attachment to document " + revision.getId() + " due to:");
            e.printStackTrace();
            return false;
        }
    }


}
