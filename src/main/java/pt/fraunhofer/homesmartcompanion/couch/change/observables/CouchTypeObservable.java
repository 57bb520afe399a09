/*
 * Passes document-type change notifications on to model observers for one DatabaseModelType.
 * update receives the changed document as JSON and turns it into an instance of mClazz, or null on
 * deletion. It forwards the result and the document id to each registered observer whose local and
 * deleted preferences accept the change. Registration, removal and notification all synchronize on
 * mObservers. The database connection is fetched from CouchFacade in the constructor, so the
 * facade must be ready before an instance is created.
 */
package pt.fraunhofer.homesmartcompanion.couch.change.observables;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.CouchFacade;
import pt.fraunhofer.homesmartcompanion.couch.change.observers.ICouchDocumentTypeObserver;
import pt.fraunhofer.homesmartcompanion.couch.connection.CouchDatabaseConnection;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelTypeObservable;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelTypeObserver;

public class CouchTypeObservable implements IDatabaseModelTypeObservable, ICouchDocumentTypeObserver
{
  private static final String TAG = CouchTypeObservable.class.getSimpleName();
  public static final String JSON_ID_PROPERTY_LABEL = "_id";

  /**
   * Only returned by isObservingLocalUpdates. Observer filtering in updateObservers uses each
   * observer's own flags instead.
   */
  private final boolean mObservingLocalUpdates;
  private final DatabaseModelType mType;
  private final Class<? extends ScCouchDocument> mClazz;
  private final List<IDatabaseModelTypeObserver> mObservers = new ArrayList<>();
  protected final CouchDatabaseConnection mDatabaseConnection;
  /**
   * Built on first use in loadDocumentFromJson and reused for later parses of mClazz.
   */
  private ObjectReader mJsonNodeReader;

  public CouchTypeObservable(DatabaseModelType type, boolean observeLocalUpdates, Class<? extends ScCouchDocument> clazz)
  {
    mType = type;
    mObservingLocalUpdates = observeLocalUpdates;
    mClazz = clazz;
    mDatabaseConnection = CouchFacade.getInstance().getDatabaseConnection();
  }

  @Override
  public void registerObserver(IDatabaseModelTypeObserver observer)
  {
    synchronized (mObservers)
    {
      // Duplicates are detected with equals, so registering the same observer twice keeps a single
      // entry.
      if (!mObservers.contains(observer))
      {
        mObservers.add(observer);
        Logger.info(getTag(), "registerObserver(): added a new observer " + observer.getClass().getSimpleName() + ". Number of observers = " + mObservers.size());
      } else
      {
        Logger.info(getTag(), "registerObserver(): observer not added- already on the list " + observer.getClass().getSimpleName());
      }
    }
  }

  @Override
  public void removeObserver(IDatabaseModelTypeObserver observer)
  {
    synchronized (mObservers)
    {
      if (!mObservers.remove(observer))
      {
        Logger.warn(getTag(), "removeObserver(): observer was not removed");
      }
    }
  }

  private String getTag()
  {
    return getClass().getSimpleName() + "<" + mClazz.getSimpleName() + ">";
  }

  /**
   * Observer callbacks run while mObservers is locked, so registerObserver and removeObserver
   * calls from other threads wait until all notifications finish.
   */
  protected void updateObservers(boolean isLocal, boolean isDeleted, IDatabaseModel newValue, String idOfDocument)
  {
    synchronized (mObservers)
    {
      for (IDatabaseModelTypeObserver observer : mObservers)
      {
        if (observerInterested(isLocal, isDeleted, observer))
        {
          Logger.warn(getTag(), "updateObservers(): notifying observer " + observer.getClass().getSimpleName());
          observer.update(isLocal, isDeleted, newValue, idOfDocument);
        }
      }
    }
  }

  /**
   * A local change reaches only observers that accept local updates, and a deletion only those
   * that accept deletions. A remote, non-deleted change reaches every registered observer.
   */
  private boolean observerInterested(boolean isLocal, boolean isDeleted, IDatabaseModelTypeObserver observer)
  {
    boolean isLocalOk = !isLocal || observer.isObservingLocalUpdates();
    boolean isDeletedOk = !isDeleted || observer.isObservingDeletedUpdates();
    return isLocalOk && isDeletedOk;
  }

  @Override
  public void update(JsonNode jsonNode, boolean isLocal, boolean isDeleted)
  {
    // Requires the JSON to contain an _id field, whose text becomes the id passed to observers.
    String objectId = jsonNode.get(JSON_ID_PROPERTY_LABEL).asText();
    if (isDeleted)
    {
      // Deletions carry a null value, so observers receive only the document id.
      updateObservers(isLocal, true, null, objectId);
    } else
    {
      ScCouchDocument obj = loadDocumentFromJson(jsonNode, objectId);
      updateObservers(isLocal, false, mClazz.cast(obj), objectId);
    }
  }

  @Override
  public boolean isObservingLocalUpdates()
  {
    return mObservingLocalUpdates;
  }

  @Override
  public DatabaseModelType getObservedModelType()
  {
    return mType;
  }

  /**
   * If Jackson cannot bind the JSON to mClazz, this falls back to a synchronous read of the stored
   * document by its id.
   */
  private ScCouchDocument loadDocumentFromJson(JsonNode jsonNode, String docId)
  {
    ScCouchDocument obj;
    try
    {
      if (mJsonNodeReader == null)
      {
        mJsonNodeReader = CouchUtil.getObjectMapper().reader(mClazz);
      }
      obj = mJsonNodeReader.readValue(jsonNode);
    } catch (IOException e)
    {
      Logger.info(TAG, "Failed to parse json received in update. Trying to fetch" + "object from the database.");
      obj = mDatabaseConnection.read().sync(docId, mClazz);
    }
    return obj;
  }
}
