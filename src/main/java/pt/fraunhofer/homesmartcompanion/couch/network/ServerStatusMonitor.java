/*
 * Follows the HTTP status codes reported by ServerStatusInterceptor and tells listeners when the
 * server moves into or out of an error state, where an error is any 5xx code except 500. Only
 * transitions notify: 200 then 503 calls onCrashed, 503 then 502 calls nothing, and 503 then 200
 * or 500 calls onRecovered.
 */
package pt.fraunhofer.homesmartcompanion.couch.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ServerStatusMonitor {

    private static final String TAG = "e";

    /**
     * -1 is not an error, so a first 503 already counts as a crash.
     */
    private int statusCode = -1;
    private List<ServerStatusListener> observers = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so each comparison uses the code stored by the previous call. Listeners run on
     * the caller's thread while the lock is held.
     */
    public synchronized void updateStatus(int newStatus) {
        AppLog.logDebugWithTag(TAG, "New status code = " + newStatus + "; old status code = " + this.statusCode
                + ";  Server crashed? " + isCrash(this.statusCode, newStatus)
                + "; Server recovered? " + isRecovery(this.statusCode, newStatus));

        if (isRecovery(this.statusCode, newStatus)) {
            notifyRecovered();
        } else if (isCrash(this.statusCode, newStatus)) {
            notifyCrashed();
        }

        this.statusCode = newStatus;
    }

    public void addObserver(ServerStatusListener observer) {
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    public void removeObserver(ServerStatusListener observer) {
        this.observers.remove(observer);
    }

    private boolean isRecovery(int oldState, int currentState) {
        return isServerError(oldState) && !isServerError(currentState);
    }

    private boolean isCrash(int oldState, int currentState) {
        return !isServerError(oldState) && isServerError(currentState);
    }

    // 5xx status codes other than 500
    private boolean isServerError(int statusCode) {
        // Integer division maps 503 to 5 and -1 to 0.
        return statusCode / 100 == 5 && statusCode != 500;
    }

    private void notifyRecovered() {
        AppLog.logWarnWithTag(TAG, "Server has recovered. Informing observers.");
        for (ServerStatusListener observer : this.observers) {
            observer.onRecovered();
        }
    }

    private void notifyCrashed() {
        AppLog.logDebugWithTag(TAG, "Server has crashed. Informing observers.");
        for (ServerStatusListener observer : this.observers) {
            observer.onCrashed();
        }
    }
}
