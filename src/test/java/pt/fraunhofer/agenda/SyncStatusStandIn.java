package pt.fraunhofer.agenda;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sync status listeners of Android's sync manager, which Robolectric lacks
 * (ContentResolver.addStatusChangeListener reaches no content service there). It keeps the
 * listeners; endSync ends a running sync and tells them so, as the system does.
 */
@Implements(ContentResolver.class)
public class SyncStatusStandIn extends ShadowContentResolver {

    private static final List<SyncStatusObserver> LISTENERS = new ArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        LISTENERS.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        LISTENERS.remove(handle);
    }

    /** A requested sync runs at once here (isSyncActive), so none waits pending. */
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }

    /** The account's sync of the authority has finished. */
    public static void endSync(Account account, String authority) {
        Status status = getStatus(account, authority);
        if (status != null) {
            status.syncRequests = 0;
        }
        for (SyncStatusObserver listener : new ArrayList<>(LISTENERS)) {
            listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }
}
