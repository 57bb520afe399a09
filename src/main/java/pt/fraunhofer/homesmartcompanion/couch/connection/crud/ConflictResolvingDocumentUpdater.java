/*
 * Supplies the properties for a document update and, on a retry, merges the latest stored revision
 * into the caller's object first. The first update call writes the prepared map as it is. Each
 * later call treats the passed revision as the conflicting state, lets the object resolve itself
 * against it, serializes the object again and writes that fresh map. The caller's object is
 * therefore changed by every retry, and one instance serves a single update.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.crud;

import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;

import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class ConflictResolvingDocumentUpdater<T extends ScCouchDocument>
        implements Document.DocumentUpdater {

    private final T mUpdatedDocument;
    private final PojoParser mPojoParser;
    /**
     * False until the first update call, then true for every later call on the same instance.
     */
    private boolean mShouldAttemptToResolveConflict;
    private Map<String, Object> mUpdatedDocumentMap;

    public ConflictResolvingDocumentUpdater(
            T updatedDocument,
            PojoParser pojoParser,
            Map<String, Object> updatedDocumentMap) {

        mUpdatedDocument = updatedDocument;
        mPojoParser = pojoParser;
        mShouldAttemptToResolveConflict = false;
        mUpdatedDocumentMap = updatedDocumentMap;
    }

    @Override
    public boolean update(UnsavedRevision newRevision) {
        // Any call after the first one is a retry caused by a conflicting save
        if (mShouldAttemptToResolveConflict) {
            resolveConflictWith(newRevision);
        }
        newRevision.setUserProperties(mUpdatedDocumentMap);
        mShouldAttemptToResolveConflict = true;
        return true;
    }

    private void resolveConflictWith(UnsavedRevision unsavedRevisionInConflict) {
        T pojoInConflict = getPojoFromUnsavedRevision(unsavedRevisionInConflict);
        mUpdatedDocument.resolveLocalSaveConflictWith(pojoInConflict, mPojoParser);
        // The map is rebuilt so that the merged object is written instead of the stale map from
        // before the conflict.
        mUpdatedDocumentMap = mPojoParser.pojoToMap(mUpdatedDocument);
    }

    private T getPojoFromUnsavedRevision(UnsavedRevision revision) {
        Map<String, Object> revisionProperties = revision.getProperties();
        // An unchecked cast: the runtime class of the updated object chooses the target type for
        // parsing.
        return (T) mPojoParser.mapToPojo(revisionProperties, mUpdatedDocument.getClass());
    }

}
