/*
 * Resolves revision conflicts for one document. It gathers the conflicting leaf revisions other
 * than the current one. For each, if its generation is at least the current revision's, it maps
 * both revisions into the given model class, lets the current object merge in the other and saves
 * it synchronously. The conflicting revision is then deleted whether or not a merge happened.
 * Failures to load conflicts or delete a revision are logged and processing continues.
 */
package pt.fraunhofer.homesmartcompanion.couch.change.conflict;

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

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class DatabaseChangeConflictHandler
{
  private static final String TAG = DatabaseChangeConflictHandler.class.getSimpleName();
  private final Database mDatabase;
  private final PojoParser mPojoParser;

  public DatabaseChangeConflictHandler(Database database, PojoParser pojoParser)
  {
    mDatabase = database;
    mPojoParser = pojoParser;
  }

  public void handleConflictsIn(String documentId, Class<? extends ScCouchDocument> updatedDocumentClass)
  {
    Document currentDocument = mDatabase.getDocument(documentId);
    // The current revision is already removed from this list, so an empty list means there is
    // nothing to resolve.
    List<SavedRevision> conflictingRevisions = getConflictsFor(currentDocument);

    if (conflictingRevisions.size() > 0)
    {
      Logger.info(TAG, "Found conflicts for document " + documentId + ". Attempting to get rid of them");
      handleAllConflicts(currentDocument, conflictingRevisions, updatedDocumentClass);
    }
  }

  private List<SavedRevision> getConflictsFor(Document document)
  {
    try
    {
      return getConflictsOnly(document, document.getConflictingRevisions());
    } catch(CouchbaseLiteException e)
    {
      Logger.warn(TAG, "Failed to load conflicts for document " + document.getId() + " due to:");
      e.printStackTrace();
      // An empty list makes handleConflictsIn skip resolution for this document.
      return Collections.emptyList();
    }
  }

  private List<SavedRevision> getConflictsOnly(Document document, List<SavedRevision> allRevisions)
  {
    // The removal works on a copy, so the list returned by getConflictingRevisions is left
    // unchanged.
    List<SavedRevision> conflictingRevisions = new ArrayList<>(allRevisions);
    String currentRevision = document.getCurrentRevisionId();
    for (Iterator<SavedRevision> i = conflictingRevisions.iterator(); i.hasNext(); )
    {
      removeRevFromListIfCurrent(currentRevision, i);
    }
    return conflictingRevisions;
  }

  /**
   * Calls next() exactly once, so it must be invoked exactly once per successful hasNext() in the
   * loop above.
   */
  private void removeRevFromListIfCurrent(String currentRevision, Iterator<SavedRevision> i)
  {
    if (i.next().getId().equals(currentRevision))
    {
      // remove current revision from the list
      i.remove();
    }
  }

  private void handleAllConflicts(Document document, List<SavedRevision> conflicts, Class<? extends ScCouchDocument> updatedDocumentClass)
  {
    // baseRev is read once and every conflict's generation is compared with it, but each merge
    // starts from the document's current revision, which holds the merges saved before it.
    SavedRevision baseRev = document.getCurrentRevision();

    for (SavedRevision conflictingRevision : conflicts)
    {
      if (shouldResolveConflict(baseRev, conflictingRevision))
      {
        Logger.info(TAG, "Resolving a conflict for document " + document.getId());
        resolveConflict(document.getCurrentRevision(), conflictingRevision, updatedDocumentClass);
      }
      // Runs for every conflict, merged or not. For example, with current 3-x and conflict 2-y
      // there is no merge and 2-y is just deleted.
      deleteRevision(conflictingRevision);
    }
  }

  private void resolveConflict(SavedRevision baseRev, SavedRevision conflictingRevision, Class<? extends ScCouchDocument> updatedDocumentClass)
  {
    Map<String, Object> baseRevProperties = baseRev.getProperties();
    Map<String, Object> conflictingProperties = conflictingRevision.getProperties();

    ScCouchDocument currentValueOfDb = mPojoParser.mapToPojo((baseRevProperties), updatedDocumentClass);
    ScCouchDocument conflictObject = mPojoParser.mapToPojo((conflictingProperties), updatedDocumentClass);

    // If either side fails to map to the model class, nothing is merged or saved.
    // handleAllConflicts still deletes the conflicting revision afterwards.
    if (currentValueOfDb != null && conflictObject != null)
    {
      currentValueOfDb.resolveDatabaseUpdateConflictWith(conflictObject, mPojoParser);
      currentValueOfDb.saveSync();
    }
  }

  /**
   * Compares generation numbers. With current 4-a, conflict 4-b gives true because ties are
   * merged, while conflict 3-b gives false.
   */
  private boolean shouldResolveConflict(SavedRevision baseRev, SavedRevision conflictingRevision)
  {
    int currentVersion = getRevisionNumber(baseRev);
    int otherVersion = getRevisionNumber(conflictingRevision);
    return otherVersion >= currentVersion;
  }

  /**
   * Saves a deletion on top of the conflicting branch. save(true) allows the save even though that
   * branch is not the current revision.
   */
  private void deleteRevision(SavedRevision revision)
  {
    UnsavedRevision newRev = revision.createRevision();
    newRev.setIsDeletion(true);

    try
    {
      newRev.save(true);
    } catch (CouchbaseLiteException e)
    {
      Logger.warn(TAG, "Failed to remove a conflicting revision for document " + revision.getDocument().getId() + " due to :");
      e.printStackTrace();
    }
  }

  /**
   * Reads the generation prefix of a revision id: "5-abc" splits into "5" and "abc" and yields 5.
   * An id with no dash yields -1, and a non-numeric prefix makes parseInt throw
   * NumberFormatException.
   */
  private int getRevisionNumber(Revision revision)
  {
    String revisionId = revision.getId();
    String[] parts = revisionId.split("-", 2);

    if (parts.length > 1)
    {
      return Integer.parseInt(parts[0]);
    } else
    {
      return -1;
    }
  }
}
