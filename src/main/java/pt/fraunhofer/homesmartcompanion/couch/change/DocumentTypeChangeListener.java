package pt.fraunhofer.homesmartcompanion.couch.change;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.change.observers.ICouchDocumentTypeObserver;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * This class watches for new revisions or local(pushed) / foreign(pulled) changes.
 * Make sure to first register observers and only then add the ChangeListener to a Database in your repository, removing them when they are not needed anymore.
 * @see ICouchDocumentTypeObserver
 *
 */
public class DocumentTypeChangeListener implements Database.ChangeListener {


    private static final String TAG = DocumentTypeChangeListener.class.getSimpleName();

    /**
     * Static and shared by the singleton. Each notification locks the list, as a synchronizedList
     * requires while iterating, so registration waits until it ends.
     */
    private static final List<ICouchDocumentTypeObserver> OBSERVERS = Collections.synchronizedList(
            new ArrayList<ICouchDocumentTypeObserver>());

    /**
     * Private, so the only instance comes from getInstance.
     */
    private DocumentTypeChangeListener() {
    }

    /**
     * Holder Classes Singleton Pattern;
     * to be thread safe;
     *
     * @return the singleton instance
     */
    public static DocumentTypeChangeListener getInstance() {
        // The holder class loads on first use, so the instance is created lazily, and only once,
        // under the class-loading guarantees.
        return DocumentTypeChangeListenerHolder.INSTANCE;
    }

    /**
     * Removes the observer, logging a warning if it was not registered.
     *
     * @param observer the observer to be removed
     */
    public static void unregisterObserver(ICouchDocumentTypeObserver observer) {
        synchronized (OBSERVERS) {
            if (!OBSERVERS.remove(observer)) {
                Logger.warning(TAG, "Observer was not removed");
            }
        }
    }


    /**
     * Adds the Observer to this listener.
     * Make sure you are passing the same instance of the observer as the one you are
     * going to call the {@link DocumentTypeChangeListener#unregisterObserver(ICouchDocumentTypeObserver observer)} method;
     *
     * Local changes are only delivered to observers whose {@link ICouchDocumentTypeObserver#isObservingLocalUpdates()}
     * returns true.
     *
     * @param observer the observer to be added
     */
    public static void registerObserver(ICouchDocumentTypeObserver observer) {
    	synchronized(OBSERVERS) {
            if (!OBSERVERS.contains(observer)) {
                OBSERVERS.add(observer);
                Logger.debug(TAG, "Added observer " + observer.getClass()
                        .getSimpleName() + " - notifyLocalUpdates: " + observer.isObservingLocalUpdates());
            } else {
                Logger.debug(TAG, "Observer not added - already on the list");
            }
        }

    }

    @Override
    public void changed(Database.ChangeEvent event) {
        for (DocumentChange change : event.getChanges()) {
            RevisionInternal revisionInternal = change.getAddedRevision();

            boolean local = change.getSource() == null;

            Logger.info(TAG, "SYNC " + (change.isConflict() ? "conflict " : "") + (local ? "local  " : "remote ") + " " + revisionInternal.getRevID() + " " + revisionInternal.getDocID());

            if(revisionInternal.isDeleted()){

                //only deletions of selected types are forwarded to the observers
                String deletedDocType = CouchUtil.getDocTypeFromDeletedRev(revisionInternal);
                if(shouldNotifyDeletedRev(deletedDocType)){
                    // The subtype is null here, so a deletion reaches only observers whose
                    // observed subtype is null.
                    notifyObservers(
                            deletedDocType,
                            null,
                            local,
                            true,

                            CouchUtil.getInternalRevForDeletedDocument(revisionInternal,deletedDocType,null)
                    );
                }

            } else {

                notifyObservers(
                        CouchUtil.getDocType(revisionInternal),
                        CouchUtil.getDocSubtype(revisionInternal),
                        local,
                        revisionInternal.isDeleted(),
                        CouchUtil.getRevisionInternalJson(revisionInternal)
                );
            }
        }
    }

    private boolean shouldNotifyDeletedRev(String type) {
        // type must be non-null. Only point-of-interest and safe-zone deletions are forwarded.
        if(
                type.equals(DatabaseModelType.POINT_OF_INTEREST.getType()) ||
                        type.equals(DatabaseModelType.SAFE_ZONE.getType())
        ){
            return true;
        } else {
            return false;
        }
    }

    private static void notifyObservers(String docType,
            String docSubType,
            boolean local,
            boolean deleted,
            JsonNode result) {

        // result must be non-null because toString() is called on it.
        Logger.debug(TAG, "notifyObservers:" + result.toString());
        CouchUtil.getUpdateObserversExecService().submit(new NotifyObserversRunnable(docType, docSubType, local, deleted, result));
    }

    static class DocumentTypeChangeListenerHolder {
        private static final DocumentTypeChangeListener INSTANCE = new DocumentTypeChangeListener();

        private DocumentTypeChangeListenerHolder() {
        }
    }

    /**
     * Runnable that will be submitted to the threadPool, to notify the registered OBSERVERS.
     *
     */
    static class NotifyObserversRunnable implements Runnable {


        private final String mType;
        private final String mSubType;
        private final boolean mLocal;
        private final boolean mDeleted;
        private final JsonNode mJson;

        protected NotifyObserversRunnable(String type, String subType, boolean local, boolean delete, JsonNode json) {
            this.mType = type;
            this.mSubType = subType;
            this.mLocal = local;
            this.mDeleted = delete;
            this.mJson = json;
        }

        @Override
        public void run() {
            synchronized (OBSERVERS) {
                for (ICouchDocumentTypeObserver observer : OBSERVERS) {
                    if (observerInterested(observer)) {
                        Logger.debug(TAG,
                                "Observer: , " + observer.getObservedModelType().getSubtype() + ", " + observer.isObservingLocalUpdates());
                        observer.update(mJson, mLocal, mDeleted);
                    }
                }
            }
        }

        private boolean observerInterested(ICouchDocumentTypeObserver observer) {
            //every change reaches this listener, so filter by the observed type and subtype
            boolean isTypeMatch = observer.getObservedModelType().getType() == null
                    ? false :
                    observer.getObservedModelType().getType().equals(mType) ? true : false;

            // An observer with a null type never matches. A null subtype matches every subtype of
            // that type. For example, (POI, null) gets all POI changes and deletions, while (POI,
            // "x") gets only subtype "x" and no deletions.
            boolean isSubtypeMatch = observer.getObservedModelType().getSubtype() == null
                    ? true : observer.getObservedModelType().getSubtype().equals(mSubType) ? true : false;

            // Local changes pass only when the observer observes local updates. Remote changes
            // always pass.
            boolean notifyLocal = mLocal && !observer.isObservingLocalUpdates() ? false : true;

            return isTypeMatch && isSubtypeMatch && notifyLocal == true;
        }
    }
}
