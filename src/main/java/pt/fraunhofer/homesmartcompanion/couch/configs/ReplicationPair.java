package pt.fraunhofer.homesmartcompanion.couch.configs;

import com.couchbase.lite.replicator.Replication;

import java.net.MalformedURLException;

/**
 * A pair of push and pull replicators.
 */
public class ReplicationPair {

    private static final String TAG = "a";

    /**
     * Either config may be null; every method below checks before use, except the getters, which
     * return it as is.
     */
    private ReplicatorConfig pullConfig;
    private ReplicatorConfig pushConfig;
    private long delay;

    public boolean hasPull() {
        return this.pullConfig != null;
    }

    public boolean hasPush() {
        return this.pushConfig != null;
    }

    /**
     * Returns <code>true</code> if there is a pull replicator and it is continuous
     * (see {@link ReplicatorConfig#isContinuous()})
     */
    public boolean isPullContinuous() {
        // A missing pull config is never continuous.
        return this.pullConfig != null && this.pullConfig.isContinuous();
    }

    /**
     * Returns <code>true</code> if there is a push replicator and it is continuous
     * (see {@link ReplicatorConfig#isContinuous()})
     */
    public boolean isPushContinuous() {
        return this.pushConfig != null && this.pushConfig.isContinuous();
    }

    /**
     * Returns the pull replicator configuration
     */
    public ReplicatorConfig getPullConfig() {
        return this.pullConfig;
    }

    /**
     * Returns the push replicator configuration
     */
    public ReplicatorConfig getPushConfig() {
        return this.pushConfig;
    }

    public long getDelay() {
        return this.delay;
    }

    /**
     * Returns <code>true</code> if any of the two replicators is of continuous type
     * or is continuous (see {@link ReplicatorConfig#isContinuous()})
     */
    public boolean isContinuous() {
        // True if either side has CONTINUOUS type or a non-negative poll interval; a missing side
        // never counts.
        return hasPull() && (this.pullConfig.getType() == ReplicatorConfig.ReplicationType.CONTINUOUS || this.pullConfig.isContinuous())
                || hasPush() && (this.pushConfig.getType() == ReplicatorConfig.ReplicationType.CONTINUOUS || this.pushConfig.isContinuous());
    }

    /**
     * Creates the pull replication, or returns <code>null</code> if there is none or it could not be created
     */
    public Replication createPullReplication() {
        if (hasPull()) {
            try {
                // A malformed remote URL is printed and swallowed, so null means either no config
                // or a failed build.
                return this.pullConfig.getReplication();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Creates the push replication, or returns <code>null</code> if there is none or it could not be created
     */
    public Replication createPushReplication() {
        if (hasPush()) {
            try {
                return this.pushConfig.getReplication();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("pull: ").append(hasPull() ? this.pullConfig.toString() : "No")
                .append(";\npush: ").append(hasPush() ? this.pushConfig.toString() : "No")
                .toString();
    }
}
