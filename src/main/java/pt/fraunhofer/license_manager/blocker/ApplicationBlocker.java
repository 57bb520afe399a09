package pt.fraunhofer.license_manager.blocker;

import android.content.Intent;

/**
 * Blocks the app while its license is not valid. The blocked state outlives the process.
 */
public abstract class ApplicationBlocker {

    public enum BlockingReason {
        DEFAULT, LICENSE_EXPIRED, LICENSE_CANCELED, NO_CONNECTION, NUMBER_RETRIES
    }

    /**
     * Marks the app blocked for the reason given; with showNow the blocking screen opens at once,
     * otherwise when a main activity next starts.
     */
    public abstract void block(boolean showNow, BlockingReason reason);

    public abstract void unblock();

    public abstract boolean isBlocked();

    /**
     * Called by a main activity as it starts: while blocked, opens the blocking screen and returns
     * true, and the activity closes.
     */
    public boolean onMainActivityStart(Intent intent) {
        if (!isBlocked()) {
            return false;
        }
        showBlockingScreen();
        return true;
    }

    public boolean isBlocked(Intent intent) {
        return onMainActivityStart(intent);
    }

    public boolean shouldBlock(Intent intent) {
        return onMainActivityStart(intent);
    }

    protected abstract void showBlockingScreen();
}
