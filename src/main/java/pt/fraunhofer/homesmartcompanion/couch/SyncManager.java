package pt.fraunhofer.homesmartcompanion.couch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Revision;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.UnsavedRevision;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import o.BroadcastHelper;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.callbacks.ServiceConnectionCallback;
import pt.fraunhofer.homesmartcompanion.couch.callbacks.SyncChangeEventObserver;
import pt.fraunhofer.homesmartcompanion.couch.callbacks.SyncProgressChangeObserver;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConfig;
import pt.fraunhofer.homesmartcompanion.couch.manager.factory.CouchManagerFactory;
import pt.fraunhofer.homesmartcompanion.couch.manager.factory.ICouchManagerConfig;
import pt.fraunhofer.homesmartcompanion.couch.manager.runnables.StartSyncRunnable;
import pt.fraunhofer.homesmartcompanion.couch.manager.runnables.SyncObserverRunnable;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;

/**
 * Process-wide singleton, created by initInstance and torn down by destroyInstance. It owns the
 * Couchbase manager, the local database and one worker thread. It starts and binds
 * SyncServiceRefactored.
 */
public class SyncManager {

    /* Constants */
    private static final String TAG = SyncManager.class.getSimpleName();
    /**
     * Guards the start and stop transitions of mSyncing together with the service start, bind,
     * unbind and stop calls.
     */
    private static final Object SYNC_MUTEX = new Object();

    /* Instance attributes */
    private static SyncManager sInstance = null;
    private final Context mContext;
    private final CouchManagerFactory mCouchFactory;
    private final Manager mCouchManager;
    private final Database mLocalDatabase;
    private SyncServiceRefactored mSyncService;
    private SyncConfig mCurrentConfig;
    private ExecutorService mSingleThreadExecutor;
    // whether a sync is currently running; changed under SYNC_MUTEX
    private boolean mSyncing;

    /**
     * Runs once the service is bound. It prefers the config passed at bind time and falls back to
     * the current one.
     */
    private final ServiceConnectionCallback mServiceConnectedCallback = new ServiceConnectionCallback() {
        @Override
        public void onServiceConnected() {
            SyncConfig syncConfig = getSyncConfig();
            if (syncConfig == null) {
                Logger.warning(TAG,
                        "SyncConfig was null when the connected callback was reached. Trying to use current instead..");
                syncConfig = mCurrentConfig;
            }
            if (mSyncService != null) {
                // Calls into the service go through the single-thread executor, so they run off
                // the caller's thread, one at a time, in submission order.
                runOnExecutor(new StartSyncRunnable(mSyncService, syncConfig) {
                    @Override
                    public void run() {
                        getSyncService().startSync(getSyncConfig());
                    }
                });
            } else {
                Logger.error(TAG,
                        "SyncService was null when the connected callback was reached.");
            }
        }
    };

    /**
     * Implementation of the Service Connection Contract
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Only this service's binder is accepted; any other binder is just logged.
            if (binder instanceof SyncServiceRefactored.SyncServiceBinder) {
                Logger.info(TAG, "SyncService connected");
                SyncServiceRefactored.SyncServiceBinder syncBinder = (SyncServiceRefactored.SyncServiceBinder) binder;
                mSyncService = syncBinder.getService();
                mServiceConnectedCallback.onServiceConnected();
            } else {
                Logger.warning(
                        TAG,
                        "onServiceConnected: Received some random bind "
                                + binder.getClass().getSimpleName());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.warning(TAG, "SyncService disconnected");
            // Clearing this makes isServiceBound() false, so restartSync falls back to stopping
            // and then starting.
            mSyncService = null;
        }
    };

    /**
     * Listener that handles subscription states broadcasts.
     */
    private BroadcastReceiver mSubscriptionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every subscription broadcast replaces the config, which can restart a running sync.
            setSyncConfig(CouchUtil.getSyncConfigForSubscription());
        }};


    public static SyncManager getInstance() {
        if (sInstance == null) {
            // initInstance must have run first.
            throw new IllegalStateException("initInstance wasn't invoked yet");
        }
        return sInstance;
    }

    public static void initInstance(Context appContext,
            ICouchManagerConfig couchConfig) throws CouchbaseLiteException,
            IOException {
        // A second init throws; destroyInstance has to be called in between.
        if (sInstance == null) {
            sInstance = new SyncManager(appContext, couchConfig);
        } else {
            throw new IllegalStateException(
                    "SyncManager instance has already been init");
        }
    }

    public static void destroyInstance() {
        if (sInstance != null) {
            // Cleanup runs before the reference is cleared, so isInit() stays true until teardown
            // ends.
            sInstance.cleanUp();
            sInstance = null;
        }
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    private SyncManager(Context appContext, ICouchManagerConfig couchConfig)
            throws CouchbaseLiteException, IOException {
        // Keeps the application context so the singleton holds on to no Activity.
        mContext = appContext.getApplicationContext();
        mCouchFactory = new CouchManagerFactory(couchConfig);
        mCouchManager = mCouchFactory.getCouchManager(mContext);
        mLocalDatabase = mCouchFactory.getLocalDb(mCouchManager);
        // One thread, so service calls never overlap.
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();

        BroadcastHelper.register(mContext, mSubscriptionBroadcastReceiver);
    }

    public Manager getCouchManager() {
        return mCouchManager;
    }

    public Database getLocalDatabase() {
        return mLocalDatabase;
    }

    public String getLocalDatabaseName() {
        return mLocalDatabase.getName();
    }

    /**
     * Update SyncConfig details in use
     *
     * @param updateSyncConfig
     */
    public void setSyncConfig(SyncConfig updateSyncConfig) {
        if (updateSyncConfig == null) {
            Logger.warning(TAG,
                    "setSyncConfig called with null syncConfig: ignored..");
            return;
        }
        // The first non-null config is stored without comparison. Later ones go through
        // updateSyncConfig. SYNC_MUTEX is not taken here.
        if (mCurrentConfig == null && !mSyncing) {
            // just save, nothing is syncing yet
            mCurrentConfig = updateSyncConfig;
        } else {
            // we already have a current config. Let's figure out if we really
            // need to update or not
            updateSyncConfig(updateSyncConfig);
        }
    }

    private void updateSyncConfig(SyncConfig update) {
        // An equal config changes nothing. A different one is stored, and it restarts the sync
        // only if one is running.
        if (!update.equals(this.mCurrentConfig)) {
            // sync config is different, restart
            this.mCurrentConfig = update;
            if (mSyncing) {
                // there's a sync matching our previous criteria going on.
                // restart with the new criteria
                restartSync();
            }
        }
    }

    public void startSync() {
        if (mCurrentConfig == null) {
            throw new IllegalStateException(
                    "Can't start sync without a sync config. Invoke setSyncConfig() first.");
        }
        synchronized (SYNC_MUTEX) {
            // Two starts without a stop in between throw.
            if (mSyncing) {
                throw new IllegalStateException(
                        "Can't start a sync without stopping the one already ongoing.");
            }
            // If this throws, mSyncing stays false.
            startSyncService(mCurrentConfig);
            mSyncing = true;
        }
    }

    private void startSyncService(SyncConfig syncConfig) {
        // startService returns null when the service cannot be found.
        ComponentName name = mContext.startService(getServiceIntent());
        if (name == null) {
            final String errorMsg = "SyncService failed to start. Unable to sync.";
            Logger.error(TAG, errorMsg);
            throw new RuntimeException("SyncManager: SyncService failed to start. Unable to sync app.");
        }
        bindService(syncConfig);
    }

    public void stopSync() {
        synchronized (SYNC_MUTEX) {
            if (mSyncing) {
                // now we manipulate the service: don't allow
                // anyone else to do that meanwhile
                unbindService();
                boolean stopped = mContext.stopService(getServiceIntent());
                // Reset even when stopService reports no running instance.
                mSyncing = false;
                if (!stopped) {
                    Logger.warning(TAG,
                            "mSyncing was true, but there was no instance of SyncService running.");
                }
            }
        }
    }

    private void cleanUp() {
        BroadcastHelper.unregister(mContext, mSubscriptionBroadcastReceiver);
        // Order matters: queued service calls are dropped, then the sync is stopped, and the
        // database and manager are closed last.
        mSingleThreadExecutor.shutdownNow();
        stopSync();
        stopLocalDatabase();
    }

    private void stopLocalDatabase() {
        // The factory's listener is removed before the database is closed.
        mLocalDatabase.removeChangeListener(mCouchFactory.getDbChangeListener());
        mLocalDatabase.close();
        mCouchManager.setDefaultHttpClientFactory(null);
        mCouchManager.close();
    }

    /**
     * Adds a SyncProgressChangeObserver to the list of observers. Observers can
     * only be notified if there's an instance of the SyncService running. In
     * order to ensure that it is added and callees can avoid polling, the
     * returned value indicates if the service was up and added successfully or
     * not.
     *
     * @param listener The sync progress listener
     * @return true if service was up and the observer added, false otherwise
     */
    public boolean registerSyncProgressListener(
            final SyncProgressChangeObserver listener) {
        boolean serviceUp = false;
        // Only queues the registration. A true result means the service was bound, not that the
        // observer is already added.
        if (mSyncService != null) {
            runOnExecutor(new SyncObserverRunnable(mSyncService, listener) {
                @Override
                public void run() {
                    getSyncService().getProgressChangeObservable().addObserver(
                            getObserver());
                }
            });
            serviceUp = true;
        }
        return serviceUp;
    }

    /**
     * Remove a SyncProgressChangeObserver from the list of observers. The
     * returned value indicates if the service is up or not and therefore if the
     * call was acknowledged and de-registration is pending.
     *
     * @param listener instance to remove
     * @return true if the service was up, false otherwise. If this is false the
     *         service was already stopped and the call is silently ignored
     */
    public boolean unregisterSyncProgressListener(
            final SyncProgressChangeObserver listener) {
        boolean serviceUp = false;
        // Only queues the removal when the service is bound. Otherwise nothing happens and false
        // is returned.
        if (mSyncService != null) {
            runOnExecutor(new SyncObserverRunnable(mSyncService, listener) {
                @Override
                public void run() {
                    getSyncService().getProgressChangeObservable()
                            .deleteObserver(getObserver());
                }
            });
            serviceUp = true;
        }
        return serviceUp;
    }

    /**
     * Adds a SyncChangeEventObserver to the list of observers. Observers can
     * only be notified if there's an instance of the SyncService running. In
     * order to ensure that it is added and callees can avoid polling, the
     * returned value indicates if the service was up and added successfully or
     * not.
     *
     * @param listener instance to add
     * @return true if service was up and the observer added, false otherwise
     */
    public boolean registerReplicationChangeEventListener(
            final SyncChangeEventObserver listener) {
        boolean serviceUp = false;
        if (mSyncService != null) {
            runOnExecutor(new SyncObserverRunnable(mSyncService, listener) {
                @Override
                public void run() {
                    getSyncService().getChangeEventObservable().addObserver(
                            getObserver());
                }
            });
            serviceUp = true;
        }
        return serviceUp;
    }

    /**
     * Remove a SyncChangeEventObserver from the list of observers. The returned
     * value indicates if the service is up or not and therefore if the call was
     * acknowledged and de-registration is pending.
     *
     * @param listener instance to remove
     * @return true if the service was up, false otherwise. If this is false the
     *         service was already stopped and the call is silently ignored
     */
    public boolean unregisterReplicationChangeEventListener(
            final SyncChangeEventObserver listener) {
        boolean serviceUp = false;
        if (mSyncService != null) {
            runOnExecutor(new SyncObserverRunnable(mSyncService, listener) {
                @Override
                public void run() {
                    getSyncService().getChangeEventObservable().deleteObserver(
                            getObserver());
                }
            });
            serviceUp = true;
        }
        return serviceUp;
    }

    /**
     * Synchronized on this instance, not on SYNC_MUTEX. startSync and stopSync take SYNC_MUTEX
     * themselves.
     */
    public synchronized void restartSync() {
        // mSyncing indicates if we are syncing or not, doesn't matter if the
        // service is still up or not
        if (mSyncing) {
            if (isServiceBound()) {
                // service running and bound, simply call restart over the
                // service
                runOnExecutor(new StartSyncRunnable(mSyncService, mCurrentConfig) {
                    @Override
                    public void run() {
                        getSyncService().startSync(getSyncConfig());
                    }
                });
                return;
            }
            // syncing = true, but service not bound. Try to reset state here
            stopSync();
        }
        // syncing = false, just start it
        startSync();
    }

    private void bindService(SyncConfig syncConfig) {
        // The config is stored on the callback before binding, so onServiceConnected can read it.
        mServiceConnectedCallback.setSyncConfig(syncConfig);
        Intent intent = getServiceIntent();
        mContext.startService(intent);
        // Flags 0 means binding does not create the service, which is why startService is called
        // first.
        mContext.bindService(intent, mConnection, 0);
    }

    private void unbindService() {
        if (isServiceBound()) {
            mContext.unbindService(mConnection);
            mSyncService = null;
        }
    }

    private Intent getServiceIntent() {
        return new Intent(mContext, SyncServiceRefactored.class);
    }

    private boolean isServiceBound() {
        // True from the moment a binder is received until disconnect or unbind.
        return mSyncService != null;
    }

    public SyncServiceRefactored getServiceInstance() {
        return mSyncService;
    }

    private Future runOnExecutor(Runnable runnable) {
        return mSingleThreadExecutor.submit(runnable);
    }

    private void dumpConflicts() {
        Query query = mLocalDatabase.createAllDocumentsQuery();
        query.setAllDocsMode(Query.AllDocsMode.ONLY_CONFLICTS);
        try {
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext();) {
                QueryRow row = it.next();
                List<SavedRevision> conflicts = row.getConflictingRevisions();
                if (conflicts.size() > 0) {
                    Log.i(TAG, "Conflict in document: " + row.getDocumentId());
                    beginConflictResolution(mLocalDatabase, row.getDocument());
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    private void beginConflictResolution(Database database,
                                         final Document document) {
        List<SavedRevision> conflicts = null;
        try {
            conflicts = document.getConflictingRevisions();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        if (conflicts == null || conflicts.size() <= 1) {
            return;
        }
        final List<SavedRevision> finalConflicts = conflicts;
        database.runInTransaction(new TransactionalTask() {
            @Override
            public boolean run() {
                try {
                    final Revision currentRevision = document
                            .getCurrentRevision();// get saved winner
                    for (SavedRevision revision : finalConflicts) {
                        UnsavedRevision unsavedRevision = revision
                                .createRevision();
                        if (revision.getId().equals(currentRevision.getId())) {
                            Logger.info(TAG, "Current revision: "
                                    + revision.getId());
                        } else {
                            Logger.info(TAG, "Deleting revision: "
                                    + revision.getId());
                            Logger.debug(new PrettyPrintingMap<String, Object>(
                                    revision.getProperties()).toString());
                            unsavedRevision.setIsDeletion(true); // delete
                        }
                        unsavedRevision.save(true);
                    }
                } catch (CouchbaseLiteException e) {
                    return false;
                }
                return true;
            }
        });
    }

    public static class PrettyPrintingMap<K, V> {
        private Map<K, V> map;

        public PrettyPrintingMap(Map<K, V> map) {
            this.map = map;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<K, V>> iter = map.entrySet().iterator();
            // Writes the entries as key="value" pairs joined by ", ", in the map's iteration
            // order. For example, a→1 and b→x give a="1", b="x". An empty map gives an empty
            // string.
            while (iter.hasNext()) {
                Map.Entry<K, V> entry = iter.next();
                sb.append(entry.getKey());
                sb.append('=').append('"');
                sb.append(entry.getValue());
                sb.append('"');
                if (iter.hasNext()) {
                    sb.append(',').append(' ');
                }
            }
            return sb.toString();
        }

    }
}
