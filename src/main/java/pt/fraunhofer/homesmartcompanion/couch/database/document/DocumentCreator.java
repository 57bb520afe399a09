/*
 * Writes a new object to the local Couchbase Lite database under the object's own id and stores
 * the resulting revision id back on the object. createAsync first stamps the object: it sets the
 * device id for classes annotated with CouchDocument, then updates the timestamp. It converts the
 * object to a property map on the calling thread and submits createDocument to the executor, and
 * createSync waits on that future for up to timeoutMillis. If the id is already stored, the object
 * merges itself with the stored copy and the merged map is saved as a new revision.
 */
package pt.fraunhofer.homesmartcompanion.couch.database.document;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.homesmartcompanion.couch.database.BaseDatabaseOperation;
import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DocumentCreator extends BaseDatabaseOperation {

    private static final String TAG = "b";

    public DocumentCreator(Database database, PojoConverter pojoConverter, ExecutorService executor, long timeoutMillis) {
        super(database, pojoConverter, executor, null, timeoutMillis);
    }

    public <T extends ScCouchDocument> boolean createSync(T document) {
        boolean result = false;
        try {
            // Timeout, interruption or a task failure is logged and yields false. The task itself
            // keeps running and may still set the revision later.
            result = createAsync(document).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | ExecutionException | TimeoutException e) {
            AppLog.logWarnWithTag(TAG, "Failed to create the document with id " + document.getId() + " due to:");
            e.printStackTrace();
        }
        return result;
    }

    public <T extends ScCouchDocument> Future<Boolean> createAsync(final T document) {
        // Stamping must come before toMap, or the saved properties would lack the new timestamp
        // and device id.
        prepareDocument(document);
        final Map<String, Object> properties = pojoConverter.toMap(document);
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return createDocument(document, properties);
            }
        });
        return future;
    }

    private <T extends ScCouchDocument> boolean createDocument(T document, Map<String, Object> properties) {
        String docId = document.getId();
        String newRevId;
        // An existing id is treated as a conflict. The stored properties are read back as the same
        // class, and the object's own resolveCreateConflictWith decides the final content.
        Document couchDoc = findExisting(docId);
        if (couchDoc != null) {
            //!!!! There is conflict to resolve
            properties = resolveCreateConflict(document, couchDoc);
        } else {
            // getDocument creates an empty document for an id that is not stored, so the revision
            // saved below becomes its first content.
            couchDoc = database.getDocument(docId);
        }
        newRevId = saveRevision(couchDoc, properties);
        // A null revision id means the save failed, so the object's revision is left unchanged and
        // false is returned.
        return applyRevision(document, newRevId);
    }

    private boolean applyRevision(ScCouchDocument document, String newRevId) {
        if(newRevId != null) {
            document.setRevision(newRevId);
            return true;
        } else {
            return false;
        }
    }

    private Document findExisting(String docId) {
        return database.getExistingDocument(docId);
    }

    private <T extends ScCouchDocument> Map<String, Object> resolveCreateConflict(T document, Document couchDoc) {
        // The object's runtime class is used for mapping, so the stored copy is built as the same
        // concrete type as the object being created.
        T couchPojo = mapDocument((Class<T>) document.getClass(), couchDoc);
        document.resolveCreateConflictWith(couchPojo, pojoConverter);
        return pojoConverter.toMap(document);
    }

    private <T extends ScCouchDocument> T mapDocument(Class<T> clazz, Document couchDoc) {
        Map<String, Object> couchProperties = couchDoc.getProperties();
        return pojoConverter.toPojo(couchProperties, clazz);
    }

    private String saveRevision(Document couchDoc, Map properties) {
        String newRevId = null;
        try {
            // Each save adds a revision on top of the current one. A CouchbaseLiteException is
            // logged and turned into a null id.
            UnsavedRevision newRev = couchDoc.createRevision();
            newRev.setUserProperties(properties);
            SavedRevision savedRevision = newRev.save();
            newRevId = savedRevision.getId();
        } catch (final CouchbaseLiteException e) {
            AppLog.logWarnWithTag(TAG, "Failed to create document in the database due to: ");
            e.printStackTrace();
        }
        return newRevId;
    }

    private void prepareDocument(ScCouchDocument document) {
        assignAndroidId(document);
        document.updateTimeStamp();
    }

    private void assignAndroidId(ScCouchDocument document) {
        // Only classes that carry the CouchDocument annotation get the device's Android id; other
        // classes keep whatever value they had.
        Annotation device = document.getClass().getAnnotation(CouchDocument.class);
        if(device != null) {
            document.setAndroidId(DeviceInfo.getAndroidId());
        }
    }

}
