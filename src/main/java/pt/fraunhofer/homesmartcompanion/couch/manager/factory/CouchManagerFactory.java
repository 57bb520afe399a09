/*
 * Builds a Couchbase Lite Manager and opens its local Database, with every setting taken from one
 * ICouchManagerConfig. Call getCouchManager first, then pass the Manager it returns to getLocalDb.
 */
package pt.fraunhofer.homesmartcompanion.couch.manager.factory;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.support.HttpClientFactory;

import java.io.IOException;

/**
 * Factory for creating default implementations of the {@link Manager} and the {@link Database}.
 *
 */
public class CouchManagerFactory {

    private final ICouchManagerConfig mConfig;

    public CouchManagerFactory(final ICouchManagerConfig config) {
        super();
        mConfig = config;
    }

    /**
     * The config gets the application context, not the caller's context, to build the
     * AndroidContext.
     */
    public Manager getCouchManager(final Context context) throws IOException {
        final Manager manager = new Manager(mConfig.getAndroidContext(context
                .getApplicationContext()), mConfig.getManagerOptions());

        final HttpClientFactory httpClientFactory = mConfig.getHttpClientFactory();
        // A null factory from the config leaves the Manager with its own default HTTP client
        // factory.
        if (httpClientFactory != null) {
            manager.setDefaultHttpClientFactory(httpClientFactory);
        }
        return manager;
    }

    /**
     * This is the same listener getLocalDb attaches to the database.
     */
    public Database.ChangeListener getDbChangeListener() {
        return mConfig.getDbChangeListener();
    }

    public Database getLocalDb(final Manager manager) throws CouchbaseLiteException {
        final Database db = manager.getDatabase(mConfig.getDatabaseName());
        final Database.ChangeListener dbChangeListener = mConfig.getDbChangeListener();

        // With no listener configured, the database is returned with no listener added.
        if (dbChangeListener != null) {
            db.addChangeListener(dbChangeListener);
        }
        return db;
    }

}
