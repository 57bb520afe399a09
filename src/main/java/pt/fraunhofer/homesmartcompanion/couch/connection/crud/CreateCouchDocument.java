/*
 * Creates a document from an object, merging with a stored copy if one already has the same id.
 * async stamps the object, serializes it on the calling thread and submits the write; sync waits
 * for that future up to the timeout. On the executor, an existing document makes the object
 * resolve the conflict and be serialized again; otherwise a new document handle is used. The
 * resulting revision id is written back into the object only when the save succeeds.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.crud;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o.AndroidIds;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.connection.BaseCouchOperation;
import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.manager.ScCouchJustForThisDeviceObject;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class CreateCouchDocument extends BaseCouchOperation {

    private static final String TAG = CreateCouchDocument.class.getSimpleName();

    public CreateCouchDocument(
            final Database database,
            final PojoParser pojoParser,
            final ExecutorService dbOperationExecutor,
            final long dbOperationTimeoutMs) {
        super(database, pojoParser, dbOperationExecutor, null, dbOperationTimeoutMs);
    }

    public <T extends ScCouchDocument> boolean sync(T document) {
        Future<Boolean> wasPojoCreated = async(document);
        try {
            // Any failure of the wait gives false. The submitted task is not cancelled and may
            // still write the document later.
            return wasPojoCreated.get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error(TAG, "Failed to create the document with id " + document.getId_2() + " due to:");
            e.printStackTrace();
            return false;
        }
    }

    public <T extends ScCouchDocument> Future<Boolean> async(final T document) {
        // Stamping comes before serialization so the map carries the device id and timestamp. It
        // changes the caller's object on the calling thread.
        setPojoAndroidIdAndTimestamp(document);

        // The map is a snapshot taken before submission. Changes made to the object before the
        // task runs reach the database only if a conflict causes it to be serialized again.
        final Map<String, Object> documentMap = mPojoParser.pojoToMap(document);

        Callable<Boolean> operation = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return createDocumentResolvingConflicts(document, documentMap);
            }
        };

        return mDbOperationExecutor.submit(operation);
    }

    private <T extends ScCouchDocument> boolean createDocumentResolvingConflicts(
            T document,
            Map<String, Object> documentMap) {

        final Document documentInDb;
        final String documentId = document.getId_2();

        final Document existingDocumentInDb = getExistingDocumentIfAvailable(documentId);

        if (existingDocumentInDb != null) {
            // The map prepared in async is discarded and replaced by the map of the object after
            // it has resolved against the stored copy.
            documentMap = getConflictWinnerMap(document, existingDocumentInDb);
            documentInDb = existingDocumentInDb;
        } else {
            // getDocument returns a handle for the id and creates the document if it does not
            // exist, so the save below inserts it.
            documentInDb = mDatabase.getDocument(documentId);
        }

        String documentRevision = createDocumentInDbReturningRev(documentInDb, documentMap);
        return updatePojoRevisionIfDocCreated(document, documentRevision);
    }

    private boolean updatePojoRevisionIfDocCreated(
            ScCouchDocument document, String documentRevision) {
        if (documentRevision != null) {
            // The revision id is written back so that the object refers to the revision just
            // saved.
            document.setRevision(documentRevision);
            return true;
        }
        return false;
    }

    private Document getExistingDocumentIfAvailable(String documentId) {
        return mDatabase.getExistingDocument(documentId);
    }

    private <T extends ScCouchDocument> Map<String, Object> getConflictWinnerMap(
            T document,
            Document existingDocumentInDb) {
        ScCouchDocument existingPojo = pojoFromDocumentInDb(document.getClass(), existingDocumentInDb);
        document.resolveCreateConflictWith(existingPojo, mPojoParser);
        return mPojoParser.pojoToMap(document);
    }

    private <T extends ScCouchDocument> T pojoFromDocumentInDb(Class<T> documentType, Document existingDocument) {
        Map<String, Object> existingDocumentMap = existingDocument.getProperties();
        return mPojoParser.mapToPojo(existingDocumentMap, documentType);
    }

    private String createDocumentInDbReturningRev(Document document, Map<String, Object> documentMap) {
        UnsavedRevision newRevision;
        try {
            newRevision = document.createRevision();
            newRevision.setUserProperties(documentMap);
            // save returns the saved revision, whose id becomes the object's revision. A failure
            // returns null, which sync reports as false.
            return newRevision.save().getId();
        } catch (CouchbaseLiteException e) {
            Logger.error(TAG, "Failed to create document in the database due to: ");
            e.printStackTrace();
            return null;
        }
    }

    private void setPojoAndroidIdAndTimestamp(ScCouchDocument document) {
        setPojoAndroidIdIfNeeded(document);
        document.updateTimeStamp();
    }

    private void setPojoAndroidIdIfNeeded(ScCouchDocument document) {
        // Only classes annotated with ScCouchJustForThisDeviceObject receive this device's id.
        // Other objects keep whatever androidId they already hold.
        if (isJustForThisDeviceObject(document)) {
            document.setAndroidId(AndroidIds.getAndroidId());
        }
    }

    private boolean isJustForThisDeviceObject(ScCouchDocument document) {
        return document.getClass().getAnnotation(ScCouchJustForThisDeviceObject.class) != null;
    }


}
