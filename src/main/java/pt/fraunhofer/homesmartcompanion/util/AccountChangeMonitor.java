/*
 * Watches for device account changes and turns them into a deferred process restart. A broadcast
 * receiver, registered at most once through registerAccountReceiver, compares the user name
 * DocumentUtils derives with the sync URL CouchManager holds. On a mismatch it stores the user
 * email and raises restartPending. A later call to restartIfAccountChanged consumes that flag,
 * stops sync and the database, and exits the process. The account prerequisite is only passed
 * through for its availability check and its intent.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites.EmptyGoogleAccountPrerequisite;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AccountChangeMonitor {

    private static final String logTag = "h";
    private final Context context;
    private final EmptyGoogleAccountPrerequisite accountPrerequisite;
    /**
     * Written by the receiver on a mismatch and read and cleared only by restartIfAccountChanged.
     * It stays set across further broadcasts until it is consumed.
     */
    private boolean restartPending = false;
    /**
     * Guards registration so each register and unregister happens once per pairing; unregistering
     * a receiver that the context does not hold throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private final BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebugWithTag(logTag, "LOGIN_ACCOUNTS_CHANGED_ACTION");
            AppLog.logDebugWithTag(logTag, "Database username: " + CouchManager.getInstance().getSyncUrl());
            AppLog.logDebugWithTag(logTag, "Latest username: " + DocumentUtils.getUserDbName(context));
            // Refresh data only if database user is different from the latest user
            if (!DocumentUtils.getUserDbName(context).equals(CouchManager.getInstance().getSyncUrl())) {
                // The email is stored before the flag is raised, so it is already in preferences
                // by the time a restart runs.
                DeviceInfo.saveUserEmail(context);
                restartPending = true;
            }
        }
    };

    public AccountChangeMonitor(Context context) {
        this.context = context;
        accountPrerequisite = new EmptyGoogleAccountPrerequisite();
    }

    /**
     * Proxy to the prerequisite facade method
     */
    public boolean isFacadeAvailable() {
        return accountPrerequisite.isAvailable(context);
    }

    /**
     * Proxy to the prerequisite facade method
     */
    public Intent createFacadeIntent() {
        return accountPrerequisite.createIntent(context);
    }

    public void registerAccountReceiver() {
        AppLog.logDebugWithTag(logTag, "Database username: " + CouchManager.getInstance().getSyncUrl());
        AppLog.logDebugWithTag(logTag, "Latest username: " + DocumentUtils.getUserDbName(context));

        if (!receiverRegistered) {
            context.registerReceiver(accountChangeReceiver, new IntentFilter(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
            receiverRegistered = true;
        }
    }

    public void unregisterAccountReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(accountChangeReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Stops the database and exits the process if an account change is pending
     */
    public boolean restartIfAccountChanged() {
        if(restartPending) {
            AppLog.logDebugWithTag(logTag, "Restarting GLP");
            // Cleared before anything below can fail, so the pending state is consumed exactly
            // once.
            restartPending = false;

            // Sync is stopped before the database itself; any exception is only logged so the exit
            // below still happens.
            try {
                CouchManager.getInstance().stopSync();
                CouchManager.getInstance().stop();
            } catch (Exception e) {
                AppLog.logWarnWithTag(logTag, e.getMessage());
            }

            System.runFinalization();
            // Ends the whole process with status 0, so callers must not rely on any code after
            // this call running.
            System.exit(0);

            return true;
        }

        return false;
    }
}
