/*
 * Counts changes that arrive from replication in two tallies that callers read through the
 * getters. changed walks each change in an event and skips those with a null source, which are
 * local writes. countPull files the rest: deletions by the document id's prefix before the first
 * underscore, conflicts under a single "Conflict" key, and other revisions by their "type"
 * property.
 */
package pt.fraunhofer.homesmartcompanion.couch.change;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.fraunhofer.homesmartcompanion.settings.advanced.debug.IServerChangeEventCounter;

/**
 * Simple class to count incoming changes to a local database. It is used for debugging purposes;
 * It counts pulled changes, unfiltered, by document type; deletions are counted by document id prefix.
 *
 */
public class ServerChangeEventCounter implements Database.ChangeListener, IServerChangeEventCounter {

    private static final String TAG = ServerChangeEventCounter.class.getSimpleName();
    private final Map<String, Integer> mAddedPullCounter = new ConcurrentHashMap<>();
    private final Map<String, Integer> mDeletedPullCounter = new ConcurrentHashMap<>();

    @Override
    public void changed(Database.ChangeEvent event) {
        for (DocumentChange change : event.getChanges()) {
            // Only changes that carry a source, which come from a remote replication, are counted;
            // local saves have a null source.
            if (change.getSource() != null) {
                countPull(change);
            }
        }
    }

    private void countPull(DocumentChange change) {
        if (change.getAddedRevision()
                .isDeleted()) {

            // Ids that yield no second piece fall back to this key. For example, "poi_42" counts
            // under "poi", while "poi42" and "poi_" count here, because split drops trailing empty
            // strings.
            String docIdPrefix = "??Unknown??";
            String[] split = change.getDocumentId()
                    .split("_");
            if (split.length > 1) {
                docIdPrefix = split[0];
            }

            if (mDeletedPullCounter.containsKey(docIdPrefix)) {
                int v = mDeletedPullCounter.get(docIdPrefix);
                mDeletedPullCounter.put(docIdPrefix, v + 1);
            } else {
                mDeletedPullCounter.put(docIdPrefix, 1);
            }
        } else {
            // Every conflicting revision is counted under the one "Conflict" key whatever its
            // type, so it is not also counted by type.
            if (change.isConflict()) {
                if (mAddedPullCounter.containsKey("Conflict")) {
                    int v = mAddedPullCounter.get("Conflict");
                    mAddedPullCounter.put("Conflict", v + 1);
                } else {
                    mAddedPullCounter.put("Conflict", 1);
                }
            } else {
                String key = change.getAddedRevision()
                        .getProperties()
                        .get("type")
                        .toString();
                if (mAddedPullCounter.containsKey(key)) {
                    int v = mAddedPullCounter.get(key);
                    mAddedPullCounter.put(key, v + 1);
                } else {
                    mAddedPullCounter.put(key, 1);
                }
            }
        }
    }

    @Override
    public Map<String, Integer> getAddedPullCounter() {
        // Returns the live map, so a caller sees counts that keep growing after the call.
        return mAddedPullCounter;
    }

    @Override
    public Map<String, Integer> getDeletedPullCounter() {
        return mDeletedPullCounter;
    }
}
