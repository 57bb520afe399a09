/*
 * Configures Couchbase Lite for local use. The database name is required and the change listener
 * is optional. Manager options are the library defaults, and no custom HTTP client factory is
 * given. The network reachability manager it installs only traces start and stop calls and always
 * reports the device as offline.
 */
package pt.fraunhofer.homesmartcompanion.couch.manager.factory;

import android.content.Context;
import android.text.TextUtils;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.support.HttpClientFactory;

import o.LogHelper;

public class GlpCouchManagerConfig implements ICouchManagerConfig {
    private final String mDbName;
    private final Database.ChangeListener mDbChangeListener;

    public GlpCouchManagerConfig(final String dbName,
            final Database.ChangeListener loggingChangeListener) {
        // A null or empty name is rejected here, so getDatabaseName never returns one.
        if (TextUtils.isEmpty(dbName)) {
            throw new IllegalArgumentException("dbName can't be null nor empty");
        }

        mDbName = dbName;
        mDbChangeListener = loggingChangeListener;
    }

    @Override
    public AndroidContext getAndroidContext(final Context context) {
        // isOnline always returns false, so Couchbase Lite is told there is no network.
        final NetworkReachabilityManager networkReachabilityManager = new NetworkReachabilityManager() {

            /** Stores the tag for logging purposes. */
            private final String mTag = NetworkReachabilityManager.class.getSimpleName();

            @Override
            public void startListening() {
                LogHelper.trace(mTag, "startListening()");
            }

            @Override
            public void stopListening() {
                LogHelper.trace(mTag, "stopListening()");
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };

        // The caller's context is replaced by its application context before it is wrapped.
        final AndroidContext androidContext = new AndroidContext(
                context.getApplicationContext());
        androidContext.setNetworkReachabilityManager(networkReachabilityManager);

        return androidContext;

    }

    @Override
    public ManagerOptions getManagerOptions() {
        return Manager.DEFAULT_OPTIONS;
    }

    @Override
    public HttpClientFactory getHttpClientFactory() {
        // Returning null makes CouchManagerFactory keep the Manager's default factory.
        return null;
    }

    @Override
    public String getDatabaseName() {
        return mDbName;
    }

    @Override
    public Database.ChangeListener getDbChangeListener() {
        // This may be null, in which case CouchManagerFactory registers no listener.
        return mDbChangeListener;
    }

}
