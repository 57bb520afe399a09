/*
 * Loads a document by id and converts its properties into an object of the requested class. sync
 * submits the lookup to the shared executor and waits up to the timeout. Null is returned both
 * when the document does not exist and when the wait fails, so callers cannot tell those two cases
 * apart.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.crud;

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
import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class ReadCouchDocument extends BaseCouchOperation {

    private static final String TAG = ReadCouchDocument.class.getSimpleName();

    public ReadCouchDocument(
            final Database database,
            final PojoParser pojoParser,
            final ExecutorService dbOperationExecutor,
            final long dbOperationTimeoutMs) {
        super(database, pojoParser, dbOperationExecutor, null, dbOperationTimeoutMs);
    }

    /**
     * Blocks the calling thread. documentType must match the stored properties, because the parser
     * maps them directly onto that class.
     */
    public <T extends ScCouchDocument> T sync(final String documentId, final Class<T> documentType) {
        Callable<T> operation = new Callable<T>() {
            @Override
            public T call() {
                return getDocumentFromDatabase(documentId, documentType);
            }
        };

        Future<T> retrievedPojo = mDbOperationExecutor.submit(operation);
        try {
            return retrievedPojo.get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            Logger.error(TAG, "Failed to retrieve document " + documentId + " due to:");
            e.printStackTrace();
            return null;
        }
    }

    private <T extends ScCouchDocument> T getDocumentFromDatabase(String documentId, Class<T> documentType) {
        // getExistingDocument does not create a document, so reading an unknown id leaves the
        // database unchanged.
        Document document = mDatabase.getExistingDocument(documentId);
        if (document != null) {
            return getPojoFromDoc(document, documentType);
        }
        return null;
    }

    private <T extends ScCouchDocument> T getPojoFromDoc(Document document, Class<T> documentType) {
        // Couchbase Lite properties include the stored _id and _rev entries alongside the user
        // fields, so the parser receives those too.
        Map<String, Object> documentProperties = document.getProperties();
        return mPojoParser.mapToPojo(documentProperties, documentType);
    }


}
