/*
 * Reads one document by id from the local Couchbase Lite database and turns its properties into an
 * object of the requested class. retrieveSync runs the lookup on the shared executor and waits for
 * up to timeoutMillis. A missing document, a timeout and a failed task all return null, so null
 * alone does not say which of these happened.
 */
package pt.fraunhofer.homesmartcompanion.couch.database.document;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.homesmartcompanion.couch.database.BaseDatabaseOperation;
import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DocumentRetriever extends BaseDatabaseOperation {

    private static final String TAG = "d";

    public DocumentRetriever(Database database, PojoConverter pojoConverter, ExecutorService executor, long timeoutMillis) {
        super(database, pojoConverter, executor, null, timeoutMillis);
    }

    public <T extends ScCouchDocument> T retrieveSync(final String docId, final Class<T> clazz) {
        T result = null;
        try {
            // The lookup is submitted and awaited in one expression. There is no asynchronous
            // variant, so the caller always blocks until a result or the timeout.
            result = executor.submit(new Callable<T>() {
                @Override
                public T call() {
                    return findAndMap(docId, clazz);
                }
            }).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | TimeoutException | ExecutionException e) {
            AppLog.logWarnWithTag(TAG, "Failed to retrieve document " + docId + " due to:");
            e.printStackTrace();
        }
        return result;
    }

    private <T extends ScCouchDocument> T findAndMap(String docId, Class<T> clazz) {
        T result = null;
        Document couchDoc = database.getExistingDocument(docId);
        if (couchDoc != null) {
            result = mapDocument(couchDoc, clazz);
        }
        return result;
    }

    private <T extends ScCouchDocument> T mapDocument(Document couchDoc, Class<T> clazz) {
        Map<String, Object> couchProperties = couchDoc.getProperties();
        // Mapping is left entirely to PojoConverter, so the requested class must be one it can
        // build from the stored properties.
        return pojoConverter.toPojo(couchProperties, clazz);
    }

}
