/*
 * Removes conflicting revisions of a Couchbase Lite document after a change. It lists the
 * document's conflicting leaves minus the current one. It merges each leaf whose generation is at
 * least the current one's into the latest current revision through the pojo's own
 * resolveDatabaseUpdateConflictWith, then saves the result. Every listed leaf is then tombstoned,
 * whether it was merged or not.
 */
package pt.fraunhofer.homesmartcompanion.couch.sync.conflict;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Revision;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ConflictResolver {
    private static final String LOG_TAG = "b";

    private final Database database;
    private final PojoConverter pojoConverter;

    public ConflictResolver(Database database, PojoConverter pojoConverter) {
        this.database = database;
        this.pojoConverter = pojoConverter;
    }

    /**
     * Does nothing when the only leaf reported is the current revision, because filtering leaves
     * an empty list.
     */
    public void resolveConflicts(String documentId, Class<? extends ScCouchDocument> documentClass) {
        Document document = database.getDocument(documentId);
        List<SavedRevision> conflictingRevisions = fetchConflictingRevisions(document);
        if (conflictingRevisions.size() > 0) {
            AppLog.logDebugWithTag(LOG_TAG, "Found conflicts for document " + documentId + ". Attempting to get rid of them");
            resolveConflictingRevisions(document, conflictingRevisions, documentClass);
        }
    }

    private List<SavedRevision> fetchConflictingRevisions(Document doc) {
        try {
            // A load failure is logged and treated as no conflicts, so the caller skips
            // resolution.
            return excludeCurrentRevision(doc, doc.getConflictingRevisions());
        } catch (CouchbaseLiteException e) {
            AppLog.logWarnWithTag(LOG_TAG, "Failed to load conflicts for document " + doc.getId() + " due to:");
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    private List<SavedRevision> excludeCurrentRevision(Document doc, List<SavedRevision> conflictingRevisions) {
        // Filters a copy, so the list returned by getConflictingRevisions is never modified.
        List<SavedRevision> filteredList = new ArrayList<>(conflictingRevisions);
        String currentRevisionId = doc.getCurrentRevisionId();
        for (Iterator<SavedRevision> iterator = filteredList.iterator(); iterator.hasNext(); ) {
            // removeIfCurrent calls next() exactly once, which is what moves this loop forward; a
            // body that skipped it would loop forever.
            removeIfCurrent(currentRevisionId, iterator);
        }
        return filteredList;
    }

    private void removeIfCurrent(String currentRevisionId, Iterator<SavedRevision> iterator) {
        SavedRevision item = iterator.next();
        if (item.getId().equals(currentRevisionId)) {
            iterator.remove();
        }
    }

    /**
     * For example, with current "3-a" and leaves "3-b" and "2-c": "3-b" is merged and then
     * deleted, while "2-c" is only deleted.
     */
    private void resolveConflictingRevisions(Document doc, List<SavedRevision> conflictingRevisions, Class<? extends ScCouchDocument> documentClass) {
        SavedRevision currentRevision = doc.getCurrentRevision();
        // currentRevision is read once, before the loop, and every comparison uses that same
        // instance; each merge starts from the document's latest current revision.
        for (SavedRevision conflictingRevision : conflictingRevisions) {
            if (hasHigherGeneration(currentRevision, conflictingRevision)) {
                AppLog.logDebugWithTag(LOG_TAG, "Resolving a conflict for document " + doc.getId());
                mergeRevisions(doc.getCurrentRevision(), conflictingRevision, documentClass);
            }
            // Runs for every leaf, so a lower-generation leaf is discarded without its data being
            // merged.
            deleteConflictingRevision(conflictingRevision);
        }
    }


    /**
     * If either revision's properties cannot be turned into a pojo, nothing is saved here, but the
     * caller still deletes the conflicting leaf.
     */
    private void mergeRevisions(SavedRevision currentRevision, SavedRevision conflictingRevision, Class<? extends ScCouchDocument> documentClass) {
        Map<String, Object> currentRevisionProperties = currentRevision.getProperties();
        Map<String, Object> conflictingRevisionProperties = conflictingRevision.getProperties();
        ScCouchDocument currentRevisionPojo = pojoConverter.toPojo(currentRevisionProperties, documentClass);
        ScCouchDocument conflictingRevisionPojo = pojoConverter.toPojo(conflictingRevisionProperties, documentClass);
        if (currentRevisionPojo != null && conflictingRevisionPojo != null) {
            currentRevisionPojo.resolveDatabaseUpdateConflictWith(conflictingRevisionPojo, pojoConverter);
            currentRevisionPojo.saveSync();
        }
    }

    /**
     * Equal generations count as higher, so a same-generation leaf is always merged.
     */
    private boolean hasHigherGeneration(SavedRevision currentRevision, SavedRevision conflictingRevision) {
        int currentGeneration = getGeneration(currentRevision);
        int conflictingGeneration = getGeneration(conflictingRevision);
        return conflictingGeneration >= currentGeneration;
    }

    private void deleteConflictingRevision(SavedRevision conflictingRevision) {
        // The tombstone is a child of the conflicting leaf, which closes that branch and leaves
        // the current branch as the winner.
        UnsavedRevision deletion = conflictingRevision.createRevision();
        deletion.setIsDeletion(true);
        try {
            // save(true) permits a save whose parent is not the current revision, which is always
            // the case for a conflicting leaf.
            deletion.save(true);
        } catch (CouchbaseLiteException e) {
            AppLog.logWarnWithTag(LOG_TAG, "Failed to remove a conflicting revision for document " + conflictingRevision.getDocument().getId() + " due to :");
            e.printStackTrace();
        }
    }

    // Revision ids have the form "<generation>-<suffix>"; -1 when no generation prefix is present
    private int getGeneration(Revision revision) {
        // With a limit of 2 only the first dash splits: "12-ab-cd" gives ["12", "ab-cd"] and
        // generation 12. A non-numeric prefix makes parseInt throw NumberFormatException, which is
        // not caught here.
        String[] split = revision.getId().split("-", 2);
        int generation;
        if (split.length > 1) {
            generation = Integer.parseInt(split[0]);
        } else {
            generation = -1;
        }
        return generation;
    }
}
