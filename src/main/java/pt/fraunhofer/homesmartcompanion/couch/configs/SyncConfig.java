package pt.fraunhofer.homesmartcompanion.couch.configs;

import com.couchbase.lite.replicator.Replication;

import java.net.MalformedURLException;

/**
 * Wrapper to hold the configs to be used during a Sync, that is, a data exchange between 2 databases (remote and local, but it does not have to).
 */
public class SyncConfig {

    private static final String TAG = SyncConfig.class.getSimpleName();

    private final ReplicatorConfig mPullerConfig;
    private final ReplicatorConfig mPusherConfig;

    private final long mPingInterval;

    /**
     * Default sync config constructor.
     *
     * @param pullerConfig the {@link ReplicatorConfig} to be used by a PULL replication when syncing.
     * @param pusherConfig the {@link ReplicatorConfig} to be used by a PUSH replication when syncing.
     */
    public SyncConfig(final ReplicatorConfig pullerConfig, final ReplicatorConfig pusherConfig) {
        // The ping interval is always SyncConstants.DEFAULT_PING_INTERVAL (5 minutes); only the
        // private constructor can take another value.
        this(pullerConfig, pusherConfig, SyncConstants.DEFAULT_PING_INTERVAL);
    }

    /**
     * Default sync config constructor.
     *
     * @param pullerConfig the {@link ReplicatorConfig} to be used by a PULL replication when syncing.
     * @param pusherConfig the {@link ReplicatorConfig} to be used by a PUSH replication when syncing.
     * @param pingInterval time between ping requests.
     */
    private SyncConfig(final ReplicatorConfig pullerConfig, final ReplicatorConfig pusherConfig, final long pingInterval) {
        // Each slot rejects only the opposite direction. A null slot means that direction is not
        // synced, and IllegalArgumentException is thrown when both are null.
        if (pullerConfig != null && pullerConfig.getReplicationDirection() == ReplicatorConfig.ReplicationDirection.PUSH) {
            throw new IllegalArgumentException("PullConfig can't be a PushConfig..");
        }
        if (pusherConfig != null && pusherConfig.getReplicationDirection() == ReplicatorConfig.ReplicationDirection.PULL) {
            throw new IllegalArgumentException("PushConfig can't be a PullConfig..");
        }

        // one of the configs need to be defined
        if (pullerConfig == null && pusherConfig == null) {
            throw new IllegalArgumentException("Both configs can't be null.");
        }

        mPullerConfig = pullerConfig;
        mPusherConfig = pusherConfig;
        mPingInterval = pingInterval;
    }

    public boolean includesPull() {
        return mPullerConfig != null;
    }

    public boolean includesPush() {
        return mPusherConfig != null;
    }

    public boolean isPullPeriodic() {
        return mPullerConfig != null && mPullerConfig.isContinuous();
    }

    public boolean isPushPeriodic() {
        return mPusherConfig != null && mPusherConfig.isContinuous();
    }

    /**
     * Get the Pull {@link ReplicatorConfig}.
     *
     * @return a reference to the Pull {@link ReplicatorConfig}.
     */
    public ReplicatorConfig getPullerConfig() {
        return mPullerConfig;
    }

    /**
     * Get the Push {@link ReplicatorConfig}.
     *
     * @return a reference to the Push {@link ReplicatorConfig}.
     */
    public ReplicatorConfig getPusherConfig() {
        return mPusherConfig;
    }

    /**
     * Get the time between ping requests.
     *
     * @return time between ping requests.
     */
    public long getPingInterval() {
        return mPingInterval;
    }

    /**
     * If this {@link SyncConfig} requires a periodic check on the status of the {@link Replication}.
     *
     * @return <code>true</code> if requires constant check-up on the replication status, <code>false</code> otherwise.
     */
    public boolean requiresPeriodicFailSafeCheck() {
        // Continuous or periodic replications keep running, so they need the fail-safe check; pull
        // is checked first and returns early.
        if (includesPull() && (mPullerConfig.getType() == ReplicatorConfig.ReplicationType.CONTINUOUS || mPullerConfig.isContinuous())) {
            return true;
        }

        if (includesPush() && (mPusherConfig.getType() == ReplicatorConfig.ReplicationType.CONTINUOUS || mPusherConfig.isContinuous())) {
            return true;
        }

        return false; // ONE-SHOT replications don't require any check up
    }

    /**
     * Get the {@link Replication} corresponding to the pull replication configuration.
     *
     * @return {@link Replication} configured to pull from server.
     */
    public Replication getPullerReplication() {
        // Returns null both when pull is not configured and when the config's URL is malformed, so
        // callers must handle null in either case.
        if (includesPull()) {
            try {
                return mPullerConfig.getReplication();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Get the {@link Replication} corresponding to the push replication configuration.
     *
     * @return {@link Replication} configured to push to server.
     */
    public Replication getPusherReplication() {
        // Same null contract as getPullerReplication: null when push is absent or when its URL is
        // malformed.
        if (includesPush()) {
            try {
                return mPusherConfig.getReplication();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // For a pull-only sync this gives "pull: <puller config>;" then a newline and "push: No".
        return "pull: " + (includesPull() ? mPullerConfig.toString() : "No") + ";\npush: " + (includesPush() ? mPusherConfig.toString() : "No");
    }

}
