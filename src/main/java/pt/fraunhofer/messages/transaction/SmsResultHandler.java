package pt.fraunhofer.messages.transaction;

import android.content.Context;
import android.content.Intent;

/**
 * Defines how the results are handled from a transaction.
 */
public interface SmsResultHandler {
    /**
     * Called by SmsReceiver.dispatch for every intent that no filter skipped.
     */
    void handle(Context context, Intent intent);
}
