package pt.fraunhofer.homesmartcompanion.couch.sync;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.sync.listener.IdentifiedChangeObserver;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * ChangeListener that observes the changes of documents by their id - without any notions of DocTypes or custom
 * objects.<br/>
 * <br/>
 * There is only one such ChangeListener per database (set through CouchManager) and registered
 * Observers over a document will be <strong>notified even if they were not responsible for that change</strong>.
 * Observers that do not observe local updates are only notified of remote changes.
 */
public class DocumentChangeNotifier implements Database.ChangeListener {

    private static final String TAG = "a";

    /**
     * The observers that are currently registered to listen to document events
     */
    private static final List<IdentifiedChangeObserver> observers = Collections.synchronizedList(new ArrayList<>());

    public static void removeObserver(IdentifiedChangeObserver observer) {
        synchronized (observers) {
            if (!observers.remove(observer)) {
                AppLog.logWarnWithTag(TAG, "Observer was not removed");
            }
        }
    }

    /**
     * An observer that is equal to one already in the list is not added again.
     */
    public static void addObserver(IdentifiedChangeObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
                AppLog.logDebugWithTag(TAG, "Added observer " + observer.getClass().getSimpleName());
            } else {
                AppLog.logDebugWithTag(TAG, "Observer not added- already on the list " + observer.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        for (DocumentChange change : event.getChanges()) {
            RevisionInternal rev = change.getAddedRevision();
            boolean local = change.getSource() == null;
            AppLog.logInfo(TAG, "SYNC " + (change.isConflict() ? "conflict " : "") + (local ? "local  " : "remote ") + " " + rev.getRevID()
                    + " " + rev.getDocID());

            DocumentUtils.getExecutor().submit(new NotifyObserversTask(rev.getDocID(), DocumentUtils.parseJson(rev), local,
                    rev.isDeleted()));
        }
    }

    /**
     * This runnable is notified of changes and will run to update the observers whom care about these updates
     */
    private static class NotifyObserversTask implements Runnable {

        private final String docId;
        private final JsonNode document;
        private final boolean local;
        private final boolean deleted;

        protected NotifyObserversTask(String docId, JsonNode document, boolean local, boolean deleted) {
            this.docId = docId;
            this.document = document;
            this.local = local;
            this.deleted = deleted;
        }

        /**
         * The list lock is held while every update runs. An observer must not add or remove
         * observers from inside update, because the list is being iterated.
         */
        public void run() {
            synchronized (observers) {
                for (IdentifiedChangeObserver observer : observers) {
                    if (matchesObserver(observer)) {
                        AppLog.logDebugWithTag(TAG, "NotifyObserversRunnable: informing observers");
                        observer.update(document, local, deleted);
                    }
                }

            }
        }

        /**
         * The document id has to match exactly. Remote changes reach every matching observer;
         * local ones reach only observers that observe local updates.
         */
        private boolean matchesObserver(IdentifiedChangeObserver observer) {
            boolean shouldNotify = !(local) || observer.isObservingLocalUpdates();

            return observer.getDocumentId().equals(docId) && shouldNotify;
        }

    }

}
