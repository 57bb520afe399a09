package pt.fraunhofer.calls;

import android.content.Context;
import android.provider.CallLog;

/**
 * Deletes the calls of one kind from the phone's call log; received calls include the rejected
 * and blocked ones.
 */
public final class CallLogCleaner {

    private CallLogCleaner() {
    }

    public static void clearReceivedCalls(Context context) {
        delete(context, CallLog.Calls.INCOMING_TYPE, CallLog.Calls.REJECTED_TYPE, CallLog.Calls.BLOCKED_TYPE);
    }

    public static void clearPlacedCalls(Context context) {
        delete(context, CallLog.Calls.OUTGOING_TYPE);
    }

    public static void clearMissedCalls(Context context) {
        delete(context, CallLog.Calls.MISSED_TYPE);
    }

    private static void delete(Context context, int... types) {
        StringBuilder where = new StringBuilder(CallLog.Calls.TYPE + " IN (");
        String[] args = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(types[i]);
        }
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where.append(')').toString(), args);
    }
}
