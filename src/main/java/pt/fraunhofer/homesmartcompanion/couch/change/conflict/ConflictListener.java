/*
 * Listens to database change events and, for each change whose new revision is not a deletion,
 * works out a model class from the revision's type and subtype. It then asks the conflict handler
 * to resolve conflicts on that document. Changes whose type and subtype match no DatabaseModelType
 * entry are skipped.
 */
package pt.fraunhofer.homesmartcompanion.couch.change.conflict;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.internal.RevisionInternal;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class ConflictListener implements Database.ChangeListener
{
  private static final String TAG = ConflictListener.class.getSimpleName();

  private final DatabaseChangeConflictHandler mConflictHandler;

  public ConflictListener(DatabaseChangeConflictHandler databaseChangeConflictHandler)
  {
    mConflictHandler = databaseChangeConflictHandler;
  }


  @Override
  public void changed(Database.ChangeEvent changeEvent)
  {
    // Each change in the event is handled on its own, using the revision the change added.
    for (DocumentChange change : changeEvent.getChanges())
    {
      handleUpdateIfNeeded(change.getAddedRevision());
    }
  }

  private void handleUpdateIfNeeded(RevisionInternal updatedRevision)
  {
    // Deletions never start conflict handling. This also covers the deletion revisions that
    // DatabaseChangeConflictHandler saves for the branches it discards.
    if (updatedRevision.isDeleted())
      return;

    String documentId = updatedRevision.getDocID();
    Class<? extends ScCouchDocument> updatedDocumentClass = getDocumentClassFromUpdatedRev(updatedRevision);
    // A null class means no DatabaseModelType matched, so the handler is not called.
    if (updatedDocumentClass != null)
    {
      mConflictHandler.handleConflictsIn(documentId, updatedDocumentClass);
    }
  }

  private Class<? extends ScCouchDocument> getDocumentClassFromUpdatedRev(RevisionInternal updatedRevision)
  {
    String docType = CouchUtil.getDocType(updatedRevision);
    String docSubtype = CouchUtil.getDocSubtype(updatedRevision);
    return findDocumentClassFor(docType, docSubtype);
  }

  /**
   * Returns the first DatabaseModelType, in declaration order, whose matches accepts the type and
   * subtype pair, or null if none does. The cast to the ScCouchDocument subtype is unchecked.
   */
  private Class<? extends ScCouchDocument> findDocumentClassFor(String docType, String docSubtype)
  {
    for (DatabaseModelType type : DatabaseModelType.values())
    {
      if (type.matches(docType, docSubtype))
        return (Class<? extends ScCouchDocument>) type.getImplementationClass();
    }

    return null;
  }
}
