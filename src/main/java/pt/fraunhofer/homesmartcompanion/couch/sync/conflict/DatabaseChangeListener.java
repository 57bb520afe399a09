/*
 * Listens to database changes and, for each added revision that is not a deletion, finds the
 * matching ScCouchDocument class from the revision's type and subtype. It then asks
 * ConflictResolver to clear that document's conflicts. A revision with no matching model type is
 * ignored.
 */
package pt.fraunhofer.homesmartcompanion.couch.sync.conflict;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.internal.RevisionInternal;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class DatabaseChangeListener implements Database.ChangeListener {
    private static final String LOG_TAG = "a";

    private final ConflictResolver conflictResolver;

    public DatabaseChangeListener(ConflictResolver conflictResolver) {
        this.conflictResolver = conflictResolver;
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        // Every change in the event is handled in turn on the caller's thread, so resolution runs
        // inside the change callback.
        for (DocumentChange changedDocument : event.getChanges()) {
            RevisionInternal revisionInternal = changedDocument.getAddedRevision();
            handleRevision(revisionInternal);
        }
    }

    private void handleRevision(RevisionInternal rev) {
        // Deletions are skipped, so tombstones never trigger conflict resolution.
        if (!rev.isDeleted()) {
            // Holds the document id, not a revision id, which is what resolveConflicts expects.
            String revisionId = rev.getDocID();
            Class<? extends ScCouchDocument> documentClass = getDocumentClass(rev);
            if (documentClass != null) {
                conflictResolver.resolveConflicts(revisionId, documentClass);
            }
        }
    }

    private Class<? extends ScCouchDocument> getDocumentClass(RevisionInternal rev) {
        String typeString = DocumentUtils.getType(rev);
        String subtypeString = DocumentUtils.getSubtype(rev);
        return findModelClass(typeString, subtypeString);
    }

    /**
     * Returns the implementation class of the first DatabaseModelType, in declaration order, whose
     * matches() accepts the pair. If two types match, enum order decides, and the result is null
     * when none matches.
     */
    private Class<? extends ScCouchDocument> findModelClass(String typeString, String subtypeString) {
        Class<? extends ScCouchDocument> documentClass = null;
        for (DatabaseModelType modelType : DatabaseModelType.values()) {
            if (modelType.matches(typeString, subtypeString)) {
                documentClass = (Class<? extends ScCouchDocument>) modelType.getImplementationClass();
                break;
            }
        }
        return documentClass;
    }
}
