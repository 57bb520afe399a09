/*
 * Keeps a current instance of a document class in step with database change notifications and
 * passes each change on to registered observers. The constructor registers the wrapper with
 * DocumentChangeNotifier, whose update() calls drive the flow. Remote changes are parsed into
 * mTempDocument by parseDocument, replace mCurrentDocument, and then observers are notified; local
 * changes skip the parsing. Every IDatabaseModel data and persistence method delegates to whatever
 * mCurrentDocument holds at call time, so callers holding the wrapper see the replacement without
 * fetching again.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.attachment.Attachment;
import pt.fraunhofer.homesmartcompanion.couch.sync.DocumentChangeNotifier;
import pt.fraunhofer.homesmartcompanion.couch.sync.listener.IdentifiedChangeObserver;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Wraps a document class instance and allows you to observe local updates to it.
 */
public class DocumentInstanceWrapper<T extends ScCouchDocument> implements IdentifiedChangeObserver, IDatabaseModel {

    private static final String logTag = DocumentInstanceWrapper.class.getSimpleName();

    /**
     * Replaced on every remote change and never swapped on local ones.
     */
    protected T mCurrentDocument;
    /**
     * Scratch slot written by parseDocument and read by update; after a remote change it refers to
     * the same instance as mCurrentDocument.
     */
    protected T mTempDocument;
    protected final DatabaseOperations mDatabaseConnection;
    /**
     * A synchronized list, and every check-then-modify step below also holds its lock, so
     * registration, removal and notification do not interleave.
     */
    private final List<DatabaseObserver> mObservers = Collections.synchronizedList(new ArrayList<DatabaseObserver>());

    /**
     * Built lazily on the first remote change for the class of the document current at that time,
     * and reused afterwards.
     */
    private ObjectReader mJsonNodeReader;

    public DocumentInstanceWrapper(T document){

        mCurrentDocument = document;
        // The connection is captured once here and used for the database fallback in
        // parseDocument.
        mDatabaseConnection = CouchManager.getInstance().getConnection();
        // Registration happens in the constructor, so the wrapper starts receiving update() calls
        // as soon as it exists.
        DocumentChangeNotifier.addObserver(this);
    }

    public T getDocument() {
        return mCurrentDocument;
    }

    /**
     * For a remote change the body is reparsed and replaces the current document. For a local
     * change the current instance is kept. Observers are notified in both cases, after any
     * replacement.
     */
    @Override
    public void update(JsonNode documentBody, boolean local, boolean deleted) {

        //if the change is local, the body hasn't changed
        if(!local) {
            parseDocument(documentBody);

            if(mTempDocument == null) {
                //The document was deleted, create a new one so that the clients can always work with
                //a valid object here
                AppLog.logWtf(getFullLogTag(), "update(): The document has been deleted. Creating a new instance.");
                try {
                    // Uses the no-argument constructor of the current document's class, the same
                    // class the JSON reader targets.
                    mTempDocument = (T) mCurrentDocument.getClass().newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            mCurrentDocument = mTempDocument;

            AppLog.logDebugWithTag(getFullLogTag(), "update(): Finished the document update");
        }

        // Runs for local and remote changes alike and after any replacement, so observers always
        // read the new instance.
        updateObservers(local);
    }

    @Override
    public String getDocumentId() {
        return mCurrentDocument.getId();
    }

    @Override
    public void registerObserver(DatabaseObserver observer) {

        synchronized (mObservers) {
            // contains() uses equals(), so registering the same observer twice leaves a single
            // entry.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
                AppLog.logDebugWithTag(getFullLogTag(), "registerObserver(): added a new observer " + observer.getClass().getSimpleName() + ". Number of observers = " + mObservers.size());
            } else {
                AppLog.logDebugWithTag(getFullLogTag(), "registerObserver(): observer not added- already on the list " + observer.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void removeObserver(DatabaseObserver observer) {

        synchronized (mObservers) {
            // remove() returns false when the observer was never registered, and that case is only
            // logged.
            if (!mObservers.remove(observer)) {
                AppLog.logWarnWithTag(getFullLogTag(), "removeObserver(): observer was not removed");
            }
        }
    }

    protected void updateObservers(boolean local) {

        synchronized (mObservers) {
            for (DatabaseObserver observer : mObservers) {
                AppLog.logWarnWithTag(getFullLogTag(), "updateObservers(): notifying observer " + observer.getClass().getSimpleName());

                //if the notification is about a local change, only notify the ones that observe local updates
                //if not, send it to all observers
                if (!local || observer.isLoading()) {
                    observer.onLoadingChanged(local);
                }
            }
        }
    }

    protected String getFullLogTag() {
        // Produces e.g. DocumentInstanceWrapper<MyDoc>, so log lines show which document class the
        // wrapper holds.
        return logTag + "<" + mCurrentDocument.getClass().getSimpleName()+">";
    }

    @Override
    public boolean isObservingLocalUpdates() {
        return true;
    }

    @Override
    public Future saveAsync() {
        return mCurrentDocument.saveAsync();
    }

    @Override
    public boolean saveSync() {
        return mCurrentDocument.saveSync();
    }

    @Override
    public boolean deleteSync() {
        return mCurrentDocument.deleteSync();
    }

    @Override
    public void deleteAsync() {
        mCurrentDocument.deleteAsync();
    }

    @Override
    public boolean createSync() {
        return mCurrentDocument.createSync();
    }

    @Override
    public void createAsync() {
        mCurrentDocument.createAsync();
    }

    @Override
    public String getId() {
        return mCurrentDocument.getId();
    }

    @Override
    public void setId(String id) {
        mCurrentDocument.setId(id);
    }

    @Override
    public String getType() {
        return mCurrentDocument.getType();
    }

    @Override
    public void setType(String type) {
        mCurrentDocument.setType(type);
    }

    @Override
    public String getSubtype() {
        return mCurrentDocument.getSubtype();
    }

    @Override
    public int getRevisionNumber() {
        return mCurrentDocument.getRevisionNumber();
    }

    @Override
    public String getAndroidId() {
        return mCurrentDocument.getAndroidId();
    }

    @Override
    public void setAndroidId(String androidId) {
        mCurrentDocument.setAndroidId(androidId);
    }

    @Override
    public Boolean getShared() {
        return mCurrentDocument.getShared();
    }

    @Override
    public void setShared(Boolean shared) {
        mCurrentDocument.setShared(shared);
    }

    @Override
    public long getTimestamp() {
        return mCurrentDocument.getTimestamp();
    }

    @Override
    public void appendAttachment(Attachment attachment) {
        mCurrentDocument.appendAttachment(attachment);
    }

    /**
     * Reads the JSON into a new instance of the current document's class. When Jackson throws an
     * IOException, the document is loaded by id from the database instead, and update() treats a
     * null result as a deleted document.
     */
    private void parseDocument(JsonNode documentBody) {

        try {

            if(mJsonNodeReader == null) {
                mJsonNodeReader = DocumentUtils.getMapper().reader(mCurrentDocument.getClass());
            }

            mTempDocument = mJsonNodeReader.readValue(documentBody);
        } catch (IOException e) {

            //the parsing of the json failed, it's possible that the json received contains incorrect data
            //that would cause the document to fail parsing, let's fetch it from the database instead
            AppLog.logDebugWithTag(getFullLogTag(), "Failed to parse json received in update. Trying to fetch object from the database.");
            mTempDocument = (T) mDatabaseConnection.getDocumentReader().retrieveSync(mCurrentDocument.getId(), mCurrentDocument.getClass());
        }
    }
}
