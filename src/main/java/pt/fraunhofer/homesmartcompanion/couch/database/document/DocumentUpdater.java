/*
 * Saves changes to a document, and creates the document when its id is not yet stored. updateAsync
 * refreshes the timestamp, snapshots the object as a property map on the caller's thread, submits
 * updateOrCreate and hands the future to the watchdog. updateSync waits on that future for
 * timeoutMillis. An existing document is changed through Couchbase's update loop with a
 * RevisionUpdater, which merges with the stored revision when retried after a conflict. A missing
 * document is passed to the DocumentCreator.
 */
package pt.fraunhofer.homesmartcompanion.couch.database.document;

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

import pt.fraunhofer.homesmartcompanion.couch.database.BaseDatabaseOperation;
import pt.fraunhofer.homesmartcompanion.couch.database.FutureWatchdog;
import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DocumentUpdater extends BaseDatabaseOperation {

    private static final String TAG = "e";
    private final DocumentCreator creator;

    public DocumentUpdater(Database db, PojoConverter pojoConverter, ExecutorService executor, FutureWatchdog timeoutWatchdog, long timeoutMillis, DocumentCreator creator) {
        super(db, pojoConverter, executor, timeoutWatchdog, timeoutMillis);
        this.creator = creator;
    }

    /**
     * Blocking call
     */
    public <T extends ScCouchDocument> boolean updateSync(final T document) {
        boolean result = false;
        try {
            Future<Boolean> future = updateAsync(document);
            // False after a timeout does not mean nothing was written. The task may still finish,
            // and the watchdog also holds this future.
            result = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | ExecutionException | TimeoutException e) {
            AppLog.logWarnWithTag(TAG, "Failed to update the document with id " + document.getId() + " due to:");
            e.printStackTrace();
        }
        return result;
    }

    public <T extends ScCouchDocument> Future<Boolean> updateAsync(final T document) {
        document.updateTimeStamp();
        // The map is built here, before the task runs, so it reflects the object as it is at this
        // call. Only a conflict retry inside RevisionUpdater rebuilds it from the object.
        final Map<String, Object> properties = pojoConverter.toMap(document);
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateOrCreate(document, properties);
            }
        });
        timeoutWatchdog.watchFuture(future);
        return future;
    }

    private <T extends ScCouchDocument> boolean updateOrCreate(T document, Map<String, Object> properties) {
        boolean updated = false;
        Document couchDoc = database.getExistingDocument(document.getId());
        if (couchDoc != null) {
            updated = applyUpdate(couchDoc, document, properties);
        } else {
            // The creator does its own stamping and conversion, so this path saves a freshly built
            // map instead of the snapshot passed in.
            updated = creator.createSync(document);
        }
        return updated;
    }

    private <T extends ScCouchDocument> boolean applyUpdate(Document couchDoc, T document, Map<String, Object> properties) {
        boolean updated = false;
        try {
            // Document.update calls the RevisionUpdater again when the save hits a conflict, so
            // any merge happens inside that callback and not here.
            couchDoc.update(new RevisionUpdater<>(document, pojoConverter, properties));
            syncRevision(couchDoc, document);
            updated = true;
        } catch (CouchbaseLiteException e) {
            AppLog.logWarnWithTag(TAG, "Failed to update document with id " + couchDoc.getId() + " due to:");
            e.printStackTrace();
        }
        return updated;
    }

    private void syncRevision(Document couchDoc, ScCouchDocument document) {
        // The revision id is read from the document after update returns, so the object carries
        // the saved revision into its next update.
        document.setRevision(couchDoc.getCurrentRevisionId());
    }

}
