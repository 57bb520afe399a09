package pt.fraunhofer.homesmartcompanion.couch.change;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.change.observers.ICouchDocumentInstanceObserver;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;

/**
 * This class watches for new revisions or local(pushed) / foreign(pulled) changes. It will update its observers accordingly if the document id matches their observed document.
 * Make sure to first register observers and only then add the ChangeListener to a Database in your repository, removing them when they are not needed anymore.
 * @see ICouchDocumentInstanceObserver
 *
 */
public class DocumentInstanceChangeListener implements Database.ChangeListener {

    /**
     * Static, so every listener instance shares one list. Iterating a synchronizedList needs a
     * lock on the list itself, and holding it also blocks register and unregister while a
     * notification runs.
     */
    private static final List<ICouchDocumentInstanceObserver> OBSERVERS = Collections.synchronizedList(
            new ArrayList<ICouchDocumentInstanceObserver>());

    private static final String TAG = DocumentInstanceChangeListener.class.getSimpleName();

    /**
     * Removes the observer, logging a warning if it was not registered.
     *
     * @param observer the observer to be removed
     */
    public static void unregisterObserver(ICouchDocumentInstanceObserver observer) {
        synchronized (OBSERVERS) {
            if (!OBSERVERS.remove(observer)) {
                Logger.warning(TAG, "Observer was not removed");
            }
        }
    }

    /**
     * Adds the Observer to this listener.
     * Make sure you are passing the same instance of the observer as the one you are
     * going to call the {@link DocumentInstanceChangeListener#unregisterObserver(ICouchDocumentInstanceObserver observer)} method;
     *
     * Local changes are only delivered to observers whose {@link ICouchDocumentInstanceObserver#isObservingLocalUpdates()}
     * returns true.
     *
     * @param observer the observer to be added
     */
    public static void registerObserver(ICouchDocumentInstanceObserver observer) {
        synchronized (OBSERVERS) {
            // contains() uses equals(), so an observer equal to one already listed is skipped and
            // is notified at most once per change.
            if (!OBSERVERS.contains(observer)) {
                OBSERVERS.add(observer);
                Logger.debug(TAG, "Added observer " + observer.getClass().getSimpleName());
            } else {
                Logger.debug(TAG,
                             "Observer not added- already on the list " + observer.getClass().getSimpleName());
            }
        }

    }

    /**
     * Replaces the registered observer with a new one.
     */
    public static void updateObserver(ICouchDocumentInstanceObserver old,
                                      ICouchDocumentInstanceObserver newObserver) {
        synchronized (OBSERVERS) {
            // The new observer takes the old one's position in the list.
            int index = OBSERVERS.indexOf(old);
            OBSERVERS.set(index, newObserver);
        }
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        for (DocumentChange change : event.getChanges()) {
            RevisionInternal revisionInternal = change.getAddedRevision();

            // A change with no source was written on this device. Pulled changes carry the remote
            // source.
            boolean local = change.getSource() == null;

            Logger.info(TAG, "SYNC " + (change.isConflict() ? "conflict " : "") + (local ? "local  " : "remote ") + " " + revisionInternal.getRevID() + " " + revisionInternal.getDocID());

            // Observers run on the CouchUtil executor, not on the database change thread. The JSON
            // is built here, when the change arrives.
            CouchUtil.getUpdateObserversExecService().submit(
                    new NotifyObserversRunnable(revisionInternal.getDocID(),
                                                CouchUtil.getRevisionInternalJson(revisionInternal),
                                                local,
                                                revisionInternal.isDeleted()));
        }

    }

    static class NotifyObserversRunnable implements Runnable {

        private final String mDocID;
        private final JsonNode mJsonNode;
        private final boolean mLocal;
        private final boolean mDeleted;

        protected NotifyObserversRunnable(String docID, JsonNode jsonNode, boolean local, boolean deleted) {
            mDocID = docID;
            mJsonNode = jsonNode;
            mLocal = local;
            mDeleted = deleted;
        }

        @Override
        public void run() {
            synchronized (OBSERVERS) {
                for (ICouchDocumentInstanceObserver observer : OBSERVERS) {
                    if (observerInterested(observer)) {
                        Logger.debug(TAG, "NotifyObserversRunnable: informing observers");
                        observer.update(mJsonNode, mLocal, mDeleted);
                    }
                }
            }
        }

        private boolean observerInterested(ICouchDocumentInstanceObserver observer) {
            // Only a local change sent to an observer that ignores local updates is filtered out.
            // Remote changes always pass this check.
            boolean notifyLocal = mLocal && !observer.isObservingLocalUpdates() ? false : true;

            // getDocumentId() must be non-null. Document ids are compared exactly.
            return observer.getDocumentId().equals(mDocID) && notifyLocal;

        }
    }
}
