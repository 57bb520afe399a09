package pt.fraunhofer.homesmartcompanion.couch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;

import o.AppContext;
import o.Logger;
import o.ServiceStarter;
import o.SyncAppManager;

import pt.fraunhofer.homesmartcompanion.couch.change.DocumentInstanceChangeListener;
import pt.fraunhofer.homesmartcompanion.couch.change.DocumentTypeChangeListener;
import pt.fraunhofer.homesmartcompanion.couch.change.ServerChangeEventCounter;
import pt.fraunhofer.homesmartcompanion.couch.change.conflict.ConflictListener;
import pt.fraunhofer.homesmartcompanion.couch.change.conflict.DatabaseChangeConflictHandler;
import pt.fraunhofer.homesmartcompanion.couch.change.observables.DatabaseTypeObservablesRepository;
import pt.fraunhofer.homesmartcompanion.couch.connection.CouchDatabaseConnection;
import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.http.SyncHttpClientFactory;
import pt.fraunhofer.homesmartcompanion.couch.http.SyncHttpInterceptor;
import pt.fraunhofer.homesmartcompanion.couch.http.SyncRequestTracker;
import pt.fraunhofer.homesmartcompanion.couch.http.SyncServerStatusTracker;
import pt.fraunhofer.homesmartcompanion.couch.util.CouchUtil;
import pt.fraunhofer.homesmartcompanion.settings.advanced.debug.IServerChangeEventCounter;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseTypeObservablesRepository;

/**
 * Entry point for all the couchbase itegrations.
 */
public class CouchFacade
{
    /**
     * Tag used for debugging.
     */
    private final static String TAG = CouchFacade.class.getSimpleName();

    /**
     * Singleton instance of the current class.
     */
    private static CouchFacade sInstance;

    /**
     * Bean that holds the database connection.
     */
    private CouchDatabaseConnection mDatabaseConnection;

    /**
     * Class that notifies the change events from the database document instances.
     */
    private DocumentInstanceChangeListener mDocumentInstanceChangeListener;

    /**
     * Keeps track of the sync requests.
     */
    private SyncRequestTracker mSyncRequestTracker;
    
    /**
     * Keeps track of the sync server status.
     */
    private SyncServerStatusTracker mSyncServerStatusTracker;

    /**
     * Entry point for the database type mechanism.
     */
    private IDatabaseTypeObservablesRepository mDbTypeObservablesRepository;

    /**
     * Keeps track of all the change events made in server.
     */
    private ServerChangeEventCounter mServerChangeEventCounter;

    /**
     * Creates the singleton instance if needed and returns it. 
     *
     * @return the current singleton instance of the facade.
     */
    public static CouchFacade getInstance()
    {
        // Created on the first call; every later call returns the same instance.
        if (sInstance == null)
        {
            sInstance = new CouchFacade();
        }
        return sInstance;
    }

    /**
     * Startup the local database.
     */
    public void startLocalCouchDatabase()
    {
        // Used only to log how long startup took.
        final Context context = AppContext.getContext();
        final long initCouchDbStartTimestamp = System.currentTimeMillis();

        final String databaseName = CouchUtil.getLocalDatabaseName(context);
        Logger.debug(TAG, "Starting CouchDb using database:" + databaseName);

        // SyncService gets the database name before the database itself is opened.
        SyncService.setDatabaseName(databaseName);

        Manager manager = null;
        try
        {
            // The manager opens databases under the app's Android context with default options.
            manager = new Manager(new AndroidContext(AppContext.getContext()), Manager.DEFAULT_OPTIONS);
        }
        catch (IOException e)
        {
            Log.wtf(TAG, "Error starting CouchDB Manager!", e);
        }

        final PojoParser pojoParser = new PojoParser(CouchUtil.getObjectMapper());

        Database database = null;
        try
        {
            database = manager.getDatabase(databaseName);
            // The interceptor takes both trackers, so they must exist before the HTTP client
            // factory is built.
            mSyncRequestTracker = new SyncRequestTracker(databaseName);
            mSyncServerStatusTracker = new SyncServerStatusTracker();
            final SyncHttpInterceptor syncHttpInterceptor = new SyncHttpInterceptor(mSyncRequestTracker, mSyncServerStatusTracker);
            // Every sync HTTP request made through this manager goes through the interceptor and
            // uses the database's persistent cookie store.
            manager.setDefaultHttpClientFactory(new SyncHttpClientFactory(database.getPersistentCookieStore(), syncHttpInterceptor));
            // Listeners are attached before the database is handed to SyncService.
            addDbChangeListeners(database, pojoParser);

            SyncService.setLocalDbInstance(database);
        }
        catch (CouchbaseLiteException e)
        {
            e.printStackTrace();
            // Rethrown unchecked, so startup stops here and mDatabaseConnection stays unset.
            // getDatabaseConnection() then keeps throwing IllegalStateException.
            throw new RuntimeException(e);
        }

        // The connection and the conflict handler share the same parser instance.
        mDatabaseConnection = new CouchDatabaseConnection(database, pojoParser);

        Logger.info(TAG,
                    "CouchDb initialized in " + (System.currentTimeMillis() - initCouchDbStartTimestamp) + "ms");
    }

    /**
     * Registers four listeners in this order: conflict handling, per-document instances,
     * per-document types, then the server change counter. Only the type listener is a shared
     * singleton, and stopLocalCouchDatabase removes it by that instance.
     */
    private void addDbChangeListeners(Database database, PojoParser pojoParser)
    {
        DatabaseChangeConflictHandler conflictHandler = new DatabaseChangeConflictHandler(database, pojoParser);
        ConflictListener conflictListener = new ConflictListener(conflictHandler);
        database.addChangeListener(conflictListener);

        mDocumentInstanceChangeListener = new DocumentInstanceChangeListener();
        database.addChangeListener(mDocumentInstanceChangeListener);

        DocumentTypeChangeListener documentTypeChangeListener = DocumentTypeChangeListener.getInstance();
        database.addChangeListener(documentTypeChangeListener);

        mServerChangeEventCounter = new ServerChangeEventCounter();
        database.addChangeListener(mServerChangeEventCounter);
        Log.d(TAG, "Added database change listeners.");
    }

    /**
     * Stops the local Couch database.
     */
    public void stopLocalCouchDatabase()
    {
        final Context context = AppContext.getContext();
        final long startTimestamp = System.currentTimeMillis();

        String databaseName = CouchUtil.getLocalDatabaseName(context);
        Logger.debug(TAG, "Stopping CouchDb database:" + databaseName);

        // Every step reads the database from SyncService, so all of them must run before it is
        // cleared below.
        SyncService.getLocalDbInstance().getManager().setDefaultHttpClientFactory(null);
        SyncService.getLocalDbInstance().getManager().close();
        SyncService.getLocalDbInstance().removeChangeListener(DocumentTypeChangeListener.getInstance());

        SyncService.getLocalDbInstance().close();
        SyncService.setLocalDbInstance(null);
        SyncService.setHttpClient(null);

        Logger.info(TAG,
                    "CouchDb stopped in " + (System.currentTimeMillis() - startTimestamp) + " milliseconds");
    }

    /**
     * Starts the SyncService if the user database is valid.
     */
    public void initSyncDBService()
    {
        // Sync starts only when the local name equals the user's name and differs from the name
        // built for a null account.
        if(!isValidUserDatabase(AppContext.getContext()))
        {
            Logger.warning(TAG, "Invalid user database. Not starting sync.");
            return;
        }

        Context context = AppContext.getContext();
        Intent intent = new Intent(context, SyncService.class);
        ServiceStarter.start(context, intent);
    }

    /**
     * Stops the SyncService.
     */
    public void stopSyncDBService()
    {
        Context context = AppContext.getContext();
        final Intent intent = new Intent(context, SyncService.class);
        context.stopService(intent);
    }

    /**
     * Creates the instance of the SyncAppManager.
     */
    public void initManagerSyncApp()
    {
        // A SyncAppManager that already exists is kept. Repeated calls create nothing new.
        if (SyncAppManager.instance == null)
        {
            SyncAppManager.instance = new SyncAppManager();
        }
        initTrafficStats();
    }

    private void initTrafficStats() {
    }

    /**
     * Get the currently app's owner database name.
     *
     * @return the name of the database.
     */
    public String getDatabaseName()
    {
        return SyncService.getUserDatabaseName();
    }

    /**
     * Get the instance of the ServerChangeEventCounter.
     *
     * @return The instance of the ServerChangeEventCounter.
     */
    public IServerChangeEventCounter getServerChangeEventCounter()
    {
        return mServerChangeEventCounter;
    }

    /**
     * Reads through sInstance, so getInstance() must have been called before this.
     */
    public static boolean isValidUserDatabase(Context context)
    {
        String localDatabaseName = CouchUtil.getLocalDatabaseName(context);
        String userDatabaseName = sInstance.getDatabaseName();
        return localDatabaseName.equals(userDatabaseName) &&
               !localDatabaseName.equals(CouchUtil.buildGmailLocalDatabaseName(null));
    }

    /**
     * Get the current IDatabaseTypeObservablesRepository instance.
     *
     * @return The instance of the IDatabaseTypeObservablesRepository.
     */
    public IDatabaseTypeObservablesRepository getDbTypeObservablesRepository()
    {
        // Created lazily on first request and reused afterwards.
        if (mDbTypeObservablesRepository == null)
        {
            mDbTypeObservablesRepository = new DatabaseTypeObservablesRepository();
        }

        return mDbTypeObservablesRepository;
    }

    /**
     * Null until startLocalCouchDatabase has opened the database.
     */
    public SyncRequestTracker getSyncRequestTracker()
    {
        return mSyncRequestTracker;
    }

    public SyncServerStatusTracker getSyncServerStatusTracker()
    {
        return mSyncServerStatusTracker;
    }

    public CouchDatabaseConnection getDatabaseConnection()
    {
        // Set only at the end of startLocalCouchDatabase.
        if (mDatabaseConnection == null)
        {
            throw new IllegalStateException("Can't obtain the database connection before the database is created!");
        }
        return mDatabaseConnection;
    }

}
