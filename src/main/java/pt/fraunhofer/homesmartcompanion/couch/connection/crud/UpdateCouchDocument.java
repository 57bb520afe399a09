/*
 * Writes an object's current state over the stored document with the same id, or creates the
 * document when none exists. async stamps and serializes the object on the calling thread, submits
 * the write to the shared executor and registers the future with the block watcher. sync waits for
 * that future up to the timeout. The write uses Document.update with a
 * ConflictResolvingDocumentUpdater, so concurrent changes are merged by the object, and the
 * current revision id is then copied back into it.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.crud;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.connection.BaseCouchOperation;
import pt.fraunhofer.homesmartcompanion.couch.connection.CouchOperationBlockWatcher;
import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class UpdateCouchDocument extends BaseCouchOperation {

    private static final String TAG = UpdateCouchDocument.class.getSimpleName();
    /**
     * Used only when no stored document has the object's id.
     */
    private final CreateCouchDocument mCreateDocument;

    public UpdateCouchDocument(
            final Database database,
            final PojoParser pojoParser,
            final ExecutorService dbOperationExecutor,
            final CouchOperationBlockWatcher operationBlockWatcher,
            final long dbOperationTimeoutMs,
            final CreateCouchDocument createDocument) {
        super(database, pojoParser, dbOperationExecutor, operationBlockWatcher, dbOperationTimeoutMs);
        mCreateDocument = createDocument;
    }

    public <T extends ScCouchDocument> boolean sync(T updatedDocument) {
        Future<Boolean> wasDocUpdated = async(updatedDocument);
        try {

            return wasDocUpdated.get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error(TAG, "Failed to update the document with id " + updatedDocument.getId_2() + " due to:");
            e.printStackTrace();
            return false;
        }
    }

    public <T extends ScCouchDocument> Future<Boolean> async (final T updatedDocument) {
        // The timestamp is refreshed before serialization so the map carries it.
        updatedDocument.updateTimeStamp();

        final Map<String, Object> updatedDocumentMap = mPojoParser.pojoToMap(updatedDocument);

        Callable<Boolean> operation = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateOrCreatePojo(updatedDocument, updatedDocumentMap);
            }
        };
        Future<Boolean> opResult = mDbOperationExecutor.submit(operation);
        // Every update future is handed to the watcher before it is returned, including those
        // started through sync.
        mOperationBlockWatcher.watch(opResult);
        return opResult;
    }

    private <T extends ScCouchDocument> boolean updateOrCreatePojo(T updatedDocument, Map<String, Object> updatedDocumentMap) {
        Document documentInDb = mDatabase.getExistingDocument(updatedDocument.getId_2());
        if (documentInDb != null) {
            return updateDocumentInDatabase(documentInDb, updatedDocument, updatedDocumentMap);
        } else {
            // Delegates to create, which stamps the object again, serializes it again and waits up
            // to its own timeout. The map prepared here is not used.
            return mCreateDocument.sync(updatedDocument);
        }
    }

    private <T extends ScCouchDocument> boolean updateDocumentInDatabase(
            Document documentInConflict,
            T updatedDocument,
            Map<String, Object> updatedDocumentMap) {
        try {
            // Document.update calls the updater, saves, and on a conflict calls it again with a
            // fresh revision. Those retries are where the updater merges the stored state into
            // updatedDocument.
            documentInConflict.update(new ConflictResolvingDocumentUpdater<>(updatedDocument, mPojoParser, updatedDocumentMap));
            // Reads the current revision id after the save, so the object refers to the revision
            // just written.
            updatePojoRevision(documentInConflict, updatedDocument);
            return true;
        } catch (CouchbaseLiteException e) {
            Logger.error(TAG, "Failed to update document with id " + documentInConflict.getId() + " due to:");
            e.printStackTrace();
            return false;
        }
    }

    private void updatePojoRevision(Document updatedDocument, ScCouchDocument pojo) {
        pojo.setRevision(updatedDocument.getCurrentRevisionId());
    }

}
