/*
 * Receives change notifications for one DatabaseModelType and forwards them to its registered
 * DataListeners. A changed document is parsed into documentClass; if the JSON cannot be read, the
 * document is fetched from the database instead. A deleted document is forwarded with a null
 * object. Registration and notification lock the same list, so listeners are added, removed and
 * called one caller at a time.
 */
package pt.fraunhofer.homesmartcompanion.couch.sync.observer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.sync.listener.ModelChangeObserver;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.storage.ListenerRegistry;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DatabaseModelDispatcher implements ModelChangeObserver, ListenerRegistry {
    private static final String LOG_TAG = "a";

    /**
     * Doubles as its own lock. A listener must not add or remove listeners from inside
     * onDataChanged, because the list is being iterated at that point.
     */
    private final List<DataListener> observers = new ArrayList<>();
    private final Class<? extends ScCouchDocument> documentClass;
    private final boolean observesLocalUpdates;
    private final DatabaseModelType modelType;

    protected final DatabaseOperations services;
    /**
     * Built on first parse and reused afterwards.
     */
    private ObjectReader reader;

    public DatabaseModelDispatcher(DatabaseModelType modelType, boolean observesLocalUpdates, Class<? extends ScCouchDocument> documentClass) {
        this.modelType = modelType;
        this.observesLocalUpdates = observesLocalUpdates;
        this.documentClass = documentClass;
        // Takes the connection from CouchManager at construction, so every fallback read uses
        // whatever connection existed then.
        this.services = CouchManager.getInstance().getConnection();
    }

    @Override
    public void addListener(DataListener observer) {
        synchronized (observers) {
            // Duplicates are detected with equals, so adding the same listener twice leaves a
            // single entry.
            if (!observers.contains(observer)) {
                observers.add(observer);
                AppLog.logDebugWithTag(getLogTag(), "registerObserver(): added a new observer " + observer.getClass().getSimpleName() + ". Number of observers = " + observers.size());
            } else {
                AppLog.logDebugWithTag(getLogTag(), "registerObserver(): observer not added- already on the list " + observer.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void removeListener(DataListener observer) {
        synchronized (observers) {
            if (!observers.remove(observer)) {
                AppLog.logWarnWithTag(getLogTag(), "removeObserver(): observer was not removed");
            }
        }
    }

    private String getLogTag() {
        return getClass().getSimpleName() + "<" + documentClass.getSimpleName() + ">";
    }

    /**
     * Only listeners that pass shouldNotify are called, in registration order, while the lock is
     * held.
     */
    protected void notifyObservers(boolean aboutLocalDocument, boolean isDeleted, IDatabaseModel newObject, String modifiedDocumentId) {
        synchronized (observers) {
            for (DataListener observer : observers) {
                if (shouldNotify(aboutLocalDocument, isDeleted, observer)) {
                    AppLog.logWarnWithTag(getLogTag(), "updateObservers(): notifying observer " + observer.getClass().getSimpleName());
                    observer.onDataChanged(aboutLocalDocument, isDeleted, newObject, modifiedDocumentId);
                }
            }
        }
    }

    private boolean shouldNotify(boolean aboutLocalDocument, boolean isDeleted, DataListener observer) {
        // A local change reaches only listeners whose isLoading() is true, and a deletion only
        // those whose isSyncing() is true. For example, a local deletion needs both, while a
        // remote non-deleted change reaches every listener.
        boolean canHandleLocalChanges = !aboutLocalDocument || observer.isLoading();
        boolean canHandleDeletedDocuments = !isDeleted || observer.isSyncing();
        return canHandleLocalChanges && canHandleDeletedDocuments;
    }

    @Override
    public void update(JsonNode document, boolean aboutLocalDocument, boolean isDeleted) {
        // The document must carry an "_id" field; Jackson's get returns null for a missing field,
        // and asText would then fail.
        String modifiedDocumentId = document.get("_id").asText();
        if (!isDeleted) {
            ScCouchDocument newObject = parseDocument(document, modifiedDocumentId);
            // newObject may be null when the fallback read finds nothing; cast passes null
            // through, so listeners can receive a null object even for a non-deleted change.
            notifyObservers(aboutLocalDocument, false, documentClass.cast(newObject), modifiedDocumentId);
        } else {
            notifyObservers(aboutLocalDocument, true, null, modifiedDocumentId);
        }
    }

    @Override
    public boolean isObservingLocalUpdates() {
        return observesLocalUpdates;
    }

    @Override
    public DatabaseModelType getModelType() {
        return modelType;
    }

    private ScCouchDocument parseDocument(JsonNode document, String modifiedDocumentId) {
        try {
            // Created with documentClass, so every later parse of this dispatcher binds to that
            // class.
            if (reader == null) {
                reader = DocumentUtils.getMapper().reader(documentClass);
            }
            return (ScCouchDocument) reader.readValue(document);
        } catch (IOException e) {
            AppLog.logDebugWithTag(LOG_TAG, "Failed to parse json received in update. Trying to fetchobject from the database.");
            // The fallback is a synchronous database read on the calling thread, using the
            // document id taken from the JSON.
            return services.getDocumentReader().retrieveSync(modifiedDocumentId, documentClass);
        }
    }
}
