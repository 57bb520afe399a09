package pt.fraunhofer.homesmartcompanion.couch.database.document;

import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;

import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

/**
 * Application will use this to attempt the update of a document that already exists in the database
 * @param <T> Must extend ScCouchDocument
 */
public class RevisionUpdater<T extends ScCouchDocument> implements Document.DocumentUpdater {
    private final T document; //local document used to update
    private final PojoConverter pojoConverter;
    /**
     * Set after the first call, so a second call on the same instance means the save is being
     * retried after a conflict.
     */
    private boolean hasUpdated;
    private Map<String,Object> properties;

    public RevisionUpdater(T document, PojoConverter pojoConverter, Map<String, Object> properties) {
        this.document = document;
        this.pojoConverter = pojoConverter;
        this.hasUpdated = false;
        this.properties = properties;
    }

    /**
     * Couchbase calls this to update the document. If it returns false, no attempt to save revision
     * is made by the caller.
     * @param newRevision UnsavedRevision on storage that will be saved.
     * @return whether newRevision should be updated
     */
    @Override
    public boolean update(UnsavedRevision newRevision) {
        //if the method has been called before it means we have a conflict. Let the document
        //resolve it.
        if(hasUpdated)
            resolveConflict(newRevision);
        // On the first call these are the properties computed before submission. After a conflict
        // they are rebuilt from the merged document.
        newRevision.setUserProperties(properties);
        hasUpdated = true;
        return true;
    }

    /**
     * Updates {@link #document} properties and {@link #properties} so {@link UnsavedRevision} can
     * be updated in {@link #update(UnsavedRevision)}.
     * @param newRevision revision with document stored on storage
     */
    private void resolveConflict(UnsavedRevision newRevision) {
        T remoteDoc = readDocument(newRevision);
        // Merges into the local document in place, so the caller's object carries the merged state
        // afterwards.
        document.resolveLocalSaveConflictWith(remoteDoc, pojoConverter);
        this.properties = pojoConverter.toMap(document);
    }

    private T readDocument(UnsavedRevision newRevision) {
        Map<String, Object> props = newRevision.getProperties();
        // Unchecked cast: the stored properties are converted to the runtime class of the local
        // document.
        return pojoConverter.toPojo(props, (Class<T>) document.getClass());
    }
}
