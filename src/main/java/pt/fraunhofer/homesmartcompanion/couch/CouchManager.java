/*
 * Owns the lifecycle of the current user's local Couchbase Lite database. start opens the
 * database, records its name as the sync URL, installs an HTTP client factory whose interceptor
 * feeds the SyncTimeTracker and ServerStatusMonitor, registers conflict and change listeners, and
 * hands the database to SyncService. stop closes the manager and database and clears the shared
 * references. State is split between this singleton and SyncService statics, so start must succeed
 * before getConnection, stop or startSync.
 */
package pt.fraunhofer.homesmartcompanion.couch;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.network.OkHttpClientFactory;
import pt.fraunhofer.homesmartcompanion.couch.network.ServerStatusInterceptor;
import pt.fraunhofer.homesmartcompanion.couch.network.ServerStatusMonitor;
import pt.fraunhofer.homesmartcompanion.couch.network.SyncTimeTracker;
import pt.fraunhofer.homesmartcompanion.couch.sync.ChangeNotifier;
import pt.fraunhofer.homesmartcompanion.couch.sync.DocumentChangeNotifier;
import pt.fraunhofer.homesmartcompanion.couch.sync.conflict.ConflictResolver;
import pt.fraunhofer.homesmartcompanion.couch.sync.conflict.DatabaseChangeListener;
import pt.fraunhofer.homesmartcompanion.couch.sync.observer.DatabaseModelObservers;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;
import pt.fraunhofer.homesmartcompanion.server_message.ServerMessageManager;
import pt.fraunhofer.homesmartcompanion.storage.RegistryProvider;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CouchManager {

    private static final String TAG = "a";
    /**
     * Created by getInstance and read directly by the static isUserDatabase.
     */
    private static CouchManager instance;
    /**
     * Communication with the Couchbase Lite API
     */
    private DatabaseOperations connection;
    private SyncTimeTracker store;
    private ServerStatusMonitor cache;
    private RegistryProvider storage;
    private DocumentChangeNotifier changeListener;

    /**
     * Creates the singleton on first call; construction does no database work, which is left to
     * start.
     */
    public static CouchManager getInstance() {
        if (instance == null) {
            instance = new CouchManager();
        }
        return instance;
    }

    public void start() {
        Context context = SmartCompanionApplication.getAppContext();
        long startMillis = System.currentTimeMillis();

        // One name identifies the local database, the sync target and the SyncTimeTracker, so all
        // three refer to the same user.
        String databaseName = DocumentUtils.getUserDbName(context);

        AppLog.logDebugWithTag(TAG, "Starting CouchDb using database:" + databaseName);

        // Store the results
        SyncService.setSyncUrl(databaseName);

        // A Manager failure is fatal: the IOException is logged and rethrown unchecked, so start
        // never continues without a manager.
        Manager manager = null;
        try {
            manager = new Manager(new AndroidContext(SmartCompanionApplication.getAppContext()), Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            Log.wtf(TAG, "Error starting CouchDB Manager!", e);
            throw new RuntimeException(e);
        }

        PojoConverter converter = new PojoConverter(DocumentUtils.getMapper());

        Database database;
        try {
            // Initialize the connection to the CouchDB API
            database = manager.getDatabase(databaseName);

            // Initialize objects that need access to the database
            store = new SyncTimeTracker(databaseName);
            cache = new ServerStatusMonitor();

            // Initialize the HTTP Client Connection
            ServerStatusInterceptor networkInterceptor = new ServerStatusInterceptor(store, cache);
            // The factory combines the database's persistent cookie store with the status
            // interceptor; making it the manager default means HTTP clients the manager creates
            // afterwards carry both.
            OkHttpClientFactory factory;
            factory = new OkHttpClientFactory(database.getPersistentCookieStore(), networkInterceptor);
            manager.setDefaultHttpClientFactory(factory);

            // Register the change listeners (remote changes, change events and conflict handling)
            registerChangeListeners(database, converter);

            // Keep the database for sync purposes
            SyncService.setDatabase(database);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            // The manager is closed before rethrowing, so a database that fails to open leaves
            // nothing open, and SyncService never receives a database.
            manager.close();
            throw new RuntimeException(e);
        }
        // Assigned only after every step above succeeded, so getConnection keeps throwing if start
        // failed.
        connection = new DatabaseOperations(database, converter);

        AppLog.logInfo(TAG, "CouchDb initialized in " + (System.currentTimeMillis() - startMillis) + "ms");
    }

    /**
     * Registers the listeners that handle conflicts and notify observers of local and remote document changes.
     */
    private void registerChangeListeners(Database db, PojoConverter converter) {
        //===> Handle remote/conflict changes
        ConflictResolver resolver = new ConflictResolver(db, converter);
        // DatabaseChangeListener forwards change events to the ConflictResolver, which gets the
        // same database and converter as the connection.
        db.addChangeListener(new DatabaseChangeListener(resolver));
        //<===

        //===> Notify the registered observers of document and model changes
        changeListener = new DocumentChangeNotifier();
        // Both notifiers receive every change event: DocumentChangeNotifier dispatches by document
        // id, ChangeNotifier by model type and subtype, each on the DocumentUtils executor.
        db.addChangeListener(changeListener);
        db.addChangeListener(ChangeNotifier.getInstance());
        //<===
        Log.d(TAG, "Added database change listeners.");
    }

    /**
     * Stops the services used by the Couchbase engine and closes the database.
     */
    public void stop() {
        Context context = SmartCompanionApplication.getAppContext();
        long ms = System.currentTimeMillis();

        String databaseName = DocumentUtils.getUserDbName(context);

        AppLog.logDebugWithTag(TAG, "Stopping CouchDb database:" + databaseName);

        // Gracefully close the database.
        SyncService.getDatabase().getManager().setDefaultHttpClientFactory(null);
        // Every step reads SyncService.getDatabase(), so stop needs a prior successful start. The
        // factory is cleared before the manager closes, then the singleton ChangeNotifier is
        // detached and the database closed.
        SyncService.getDatabase().getManager().close();
        SyncService.getDatabase().removeChangeListener(ChangeNotifier.getInstance());
        SyncService.getDatabase().close();

        // After this, getConnection throws again and SyncService holds no database or HTTP client
        // until the next start.
        SyncService.setDatabase(null);
        connection = null;
        SyncService.setHttpClient(null);

        AppLog.logInfo(TAG, "CouchDb stopped in " + (System.currentTimeMillis() - ms) + " milliseconds");
    }

    public void startSync() {
        // Sync starts only for a real user database; isUserDatabase reads the instance and the
        // sync URL set by start.
        if (!isUserDatabase(SmartCompanionApplication.getAppContext())) {
            AppLog.logWarnWithTag(TAG, "Invalid user database. Not starting sync.");
            return;
        }
        Context context = SmartCompanionApplication.getAppContext();
        // ContextCompat calls startForegroundService on Android 8.0 and later and plain
        // startService before that.
        ContextCompat.startForegroundService(context, new Intent(context, SyncService.class));
    }

    public void stopSync() {
        Context context = SmartCompanionApplication.getAppContext();
        context.stopService(new Intent(context, SyncService.class));
    }

    public void startServerMessages() {
        // Called only for its side effect of creating the ServerMessageManager singleton.
        ServerMessageManager.getInstance();
        onStarted();
    }

    /**
     * Obtains the name of the database set for synchronization.
     *
     * @return The synchronization database name.
     */
    public String getSyncUrl() {
        return SyncService.getSyncUrl();
    }

    /**
     * Checks if the current database is the user one.
     *
     * @param context the application context
     * @return true if the database is the user one, or false
     * otherwise
     */
    public static boolean isUserDatabase(Context context) {
        String userDbName = DocumentUtils.getUserDbName(context);
        // True only when the current user database name equals the recorded sync URL and differs
        // from the name toUserDbName gives a null user. Example: start recorded name N; while
        // getUserDbName still returns N this is true, and once it returns another name it is
        // false.
        return userDbName.equals(instance.getSyncUrl())
                && !userDbName.equals(DocumentUtils.toUserDbName(null));
    }

    public RegistryProvider getStorage() {
        // Created on first request and kept afterwards; it does not depend on start.
        if (storage == null) {
            storage = new DatabaseModelObservers();
        }
        return storage;
    }

    /**
     * The tracker and the monitor are both null until start assigns them.
     */
    public SyncTimeTracker getStore() {
        return store;
    }

    public ServerStatusMonitor getCache() {
        return cache;
    }

    public DatabaseOperations getConnection() {
        if (connection == null) {
            throw new IllegalStateException("Can't obtain the database connection before the database is created!");
        }
        return connection;
    }

    private void onStarted() {
    }
}
