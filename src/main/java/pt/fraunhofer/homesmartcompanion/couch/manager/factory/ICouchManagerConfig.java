/*
 * Supplies what CouchManagerFactory needs to create a Manager and open its Database. A null HTTP
 * client factory or a null change listener makes the factory skip that step.
 */
package pt.fraunhofer.homesmartcompanion.couch.manager.factory;

import android.content.Context;

import com.couchbase.lite.Database;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.support.HttpClientFactory;

public interface ICouchManagerConfig {

    AndroidContext getAndroidContext(final Context context);

    ManagerOptions getManagerOptions();

    HttpClientFactory getHttpClientFactory();

    String getDatabaseName();

    Database.ChangeListener getDbChangeListener();

}
