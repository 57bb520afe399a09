package pt.fraunhofer.homesmartcompanion.couch.sync;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.sync.listener.ModelChangeObserver;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * ChangeListener that checks for changes and observes those changes. It then obtains the new edited document and notifies the
 * observers.<br/>
 * <br/>
 * It is very important to note that there is only one such ChangeListener per database (set through CouchManager) and registered
 * Observers will be <strong>notified of ALL updates on the type they choose</strong>, not just the ones that are concerned about the
 * document being updated. Removed documents are only notified for points of interest and safe zones. <br/>
 * <br/>
 * In other words, observers MUST FILTER the data they are interested in AT THEIR OWN RISK.
 *
 */
public class ChangeNotifier implements Database.ChangeListener {

    private static final String TAG = "b";

    /**
     * The observers that are currently registered to listen to model events
     */
    private static final List<ModelChangeObserver> observers = Collections.synchronizedList(new ArrayList<>());

    /**
     * The holder class creates the instance lazily and thread-safely on first access.
     */
    public static ChangeNotifier getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {

        private static final ChangeNotifier INSTANCE = new ChangeNotifier();
    }

    private ChangeNotifier() {
    }

    public static void removeObserver(ModelChangeObserver observer) {
        synchronized (observers) {
            if (!observers.remove(observer)) {
                AppLog.logWarnWithTag(TAG, "Observer was not removed");
            }
        }
    }

    public static void addObserver(ModelChangeObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
                AppLog.logDebugWithTag(TAG,
                        "Added observer " + observer.getClass().getSimpleName() + " - notifyLocalUpdates: " + observer.isObservingLocalUpdates());
            } else {
                AppLog.logDebugWithTag(TAG, "Observer not added - already on the list");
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

            if (rev.isDeleted()) {
                // deleted model
                String type = DocumentUtils.getDocIdPrefix(rev);
                if (isNotifiableType(type)) {
                    // Deleted model, notify listeners!
                    notifyObservers(type, null, local, true,
                            DocumentUtils.buildDeletionRevision(rev, type, null));
                }
            } else {
                // updated/created model
                // Note that we parse this from scratch each time!
                notifyObservers(DocumentUtils.getType(rev), DocumentUtils.getSubtype(rev), local, false, DocumentUtils.parseJson(rev));
            }
        }
    }

    /**
     * type is dereferenced, so a null prefix throws here.
     */
    private boolean isNotifiableType(String type) {
        return type.equals(DatabaseModelType.POINT_OF_INTEREST.getType()) || type.equals(DatabaseModelType.SAFE_ZONE.getType());
    }

    /**
     * Notifies observers of changes in a <strong>DocumentType</strong>
     *
     * @param type
     *                    the type of this model
     * @param subtype
     *                    the subtype of this model (can be null if unknown)
     * @param local
     *                    was this update performed locally or remotely?
     * @param deleted
     *                    True if the document was deleted
     * @param document
     *                    the document sent to the observers
     */
    private static void notifyObservers(final String type, final String subtype, final boolean local, final boolean deleted,
            JsonNode document) {
        // document must be non-null, because it is logged here before the task is queued.
        AppLog.logDebugWithTag(TAG, "notifyObservers:" + document.toString());
        DocumentUtils.getExecutor().submit(new ObserverNotifyTask(type, subtype, local, deleted,  document));
    }

    /**
     * This runnable is notified of changes and will run to update the observers whom care about these updates
     */
    private static class ObserverNotifyTask implements Runnable {

        private final String type;
        private final String subtype;
        private final boolean local;
        private final boolean deleted;
        private final JsonNode document;

        protected ObserverNotifyTask(String type, String subtype, boolean local, boolean deleted, JsonNode document) {
            this.type = type;
            this.subtype = subtype;
            this.local = local;
            this.deleted = deleted;
            this.document = document;
        }

        /**
         * The lock is held for all updates, so observers must not add or remove observers from
         * update.
         */
        public void run() {
            synchronized (observers) {
                for (ModelChangeObserver observer : observers) {
                    if (matchesObserver(observer)) {
                        AppLog.logDebugWithTag(TAG, "Observer: , " + observer.getModelType().getSubtype() + ", "
                                + observer.isObservingLocalUpdates());
                        observer.update(document, local, deleted);
                    }
                }

            }
        }

        /**
         * An observer whose type is null never matches. A null observer subtype matches every
         * subtype of its type. For example, a point-of-interest observer with a null subtype
         * receives point-of-interest deletions, while one with a set subtype does not, because
         * deletions carry a null subtype.
         */
        private boolean matchesObserver(ModelChangeObserver observer) {
            boolean typeMatches = observer.getModelType().getType() != null && observer.getModelType().getType().equals(type);
            boolean subTypeMatches = (observer.getModelType().getSubtype() == null || observer.getModelType().getSubtype().equals(subtype));
            boolean shouldNotify = !(local) || observer.isObservingLocalUpdates();
            return typeMatches && subTypeMatches && shouldNotify;
        }
    }

}
