package pt.fraunhofer.homesmartcompanion.couch.callbacks;

import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConfig;

/**
 * Callback to run client code once the sync service is connected. Implement the abstract method
 * {@link ServiceConnectionCallback#onServiceConnected()}.
 *
 * A {@link SyncConfig} can also be set in the callback and retrieved with {@link ServiceConnectionCallback#getSyncConfig()}
 */
abstract public class ServiceConnectionCallback {

    /**
     * Null when built with the no-arg constructor until setSyncConfig is called, so getSyncConfig
     * can return null.
     */
    private SyncConfig mSyncConfig;

    public ServiceConnectionCallback() {
    }

    public ServiceConnectionCallback(SyncConfig config) {
        mSyncConfig = config;
    }

    /**
     * Called when the sync service is connected.
     */
    abstract public void onServiceConnected();

    public SyncConfig getSyncConfig() {
        return mSyncConfig;
    }

    public void setSyncConfig(SyncConfig config) {
        mSyncConfig = config;
    }
}
