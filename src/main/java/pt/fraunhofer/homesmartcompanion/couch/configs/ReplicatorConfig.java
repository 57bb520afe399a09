/*
 * Holds the settings for one Couchbase Lite replication and turns them into a Replication on
 * request. The settings are direction, one-shot or continuous type, an optional poll interval, a
 * filter name, and either a filter object or filter parameters. getReplication creates a push or
 * pull replication against a remote URL built from the local database name. For push it also
 * registers the filter in the local database, then it sets the filter name and parameters.
 * Subclasses supply the values through the protected constructors and setRequestInterval, and
 * ReplicationPair calls getReplication for each direction.
 */
package pt.fraunhofer.homesmartcompanion.couch.configs;

import android.text.TextUtils;
import android.util.Log;

import com.couchbase.lite.Database;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.replicator.Replication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.couch.util.DocumentUtils;

/**
 * Replicator configuration
 */
public abstract class ReplicatorConfig {

    private static final String TAG = ReplicatorConfig.class.getSimpleName();

    /**
     * The type of replicator
     */
    public static enum ReplicationType {
        /**
         * One shot replication (triggers just once. Additional replications need to be started explicitly)
         */
        ONE_SHOT,
        /**
         * Continuous replication (triggers every time a change occurs in either the local or remote)
         */
        CONTINUOUS
    }

    /**
     * Direction of the replication
     */
    public static enum ReplicationDirection {
        /**
         * Applies changes from the remote host to the local database
         */
        PULL,
        /**
         * Applies changes from the local database to the remote host
         */
        PUSH
    }

    private Database database;
    private ReplicationDirection direction;
    private ReplicationType type;
    private String filterName;
    private ReplicationFilter filter;
    private Map<String, Object> filterParams;
    /**
     * -1 means no polling. Any value of zero or more makes isContinuous true, so a ONE_SHOT config
     * with an interval no longer counts as one-shot.
     */
    private long pollInterval = -1;

    protected ReplicatorConfig(final ReplicationType type, final ReplicationDirection direction, final Database database,
            final String filterName, final Map<String, Object> filterParams) {
        this.type = type;
        this.direction = direction;
        this.database = database;
        this.filterName = filterName;
        this.filterParams = filterParams;
    }

    protected ReplicatorConfig(final ReplicationType type, final ReplicationDirection direction, final Database database,
            final String filterName, final ReplicationFilter filter) {
        // The cast picks the Map overload, because a bare null would match both constructors.
        // Filter params stay null and only the filter object is kept.
        this(type, direction, database, filterName, (Map<String, Object>) null);
        this.filter = filter;
    }

    public ReplicationType getType() {
        return this.type;
    }

    public ReplicationDirection getReplicationDirection() {
        return this.direction;
    }

    public long getPollInterval() {
        return this.pollInterval;
    }

    /**
     * The interval is in milliseconds, and a negative value turns polling off again.
     */
    protected void setRequestInterval(final long interval) {
        this.pollInterval = interval;
    }

    public boolean isContinuous() {
        return this.pollInterval >= 0;
    }

    /**
     * Returns <code>true</code>, if the replicator should trigger just once
     * (i.e. it is of one shot type and has no poll interval)
     */
    public boolean isOneShot() {
        // Example: ONE_SHOT with pollInterval -1 gives true, but ONE_SHOT with pollInterval 0
        // gives false because isContinuous accepts zero.
        return this.type == ReplicationType.ONE_SHOT && !isContinuous();
    }

    private URL getRemoteDatabaseUrl() throws MalformedURLException {
        try {
            // The remote URL depends only on the local database name passed to
            // DocumentUtils.buildCouchUrl.
            return new URL(DocumentUtils.buildCouchUrl(this.database.getName()));
        } catch (MalformedURLException e) {
            Log.e(TAG, "getRemoteDatabaseUrl failed due to a malformed url", e);
            // The failure is logged, saved asynchronously as an alert, then rethrown, so callers
            // such as ReplicationPair return null instead of a replication.
            AlertManager.getInstance().getModelFactory().createFromError(e, "Unable to create valid remote database url: MalformedURLException")
                    .saveAsync();
            throw e;
        }

    }

    protected Replication getReplication() throws MalformedURLException {
        final Replication replication = createReplicationFor(this.direction);
        applyFilter(replication, this.filterName, this.filter);
        // Params are set even when they are null or when no filter name was given.
        replication.setFilterParams(this.filterParams);

        return replication;
    }

    private Replication createReplicationFor(ReplicatorConfig.ReplicationDirection direction) throws MalformedURLException {
        // Only PUSH yields a push replication; any other direction, including null, falls to the
        // pull branch.
        return direction == ReplicatorConfig.ReplicationDirection.PUSH ? database.createPushReplication(getRemoteDatabaseUrl())
                : database.createPullReplication(getRemoteDatabaseUrl());
    }

    private Replication applyFilter(Replication replication, String filterName, ReplicationFilter filter) {
        // install the filter in the database only for push replications
        if (this.direction == ReplicationDirection.PUSH && !TextUtils.isEmpty(filterName)) {
            // A push filter runs against the local database, so it must be registered there. Pull
            // replications, and push with an empty name, only get the name set below.
            installFilter(this.database, filterName, filter);
        }

        // set the filter name in the replication
        replication.setFilter(filterName);

        return replication;
    }

    private void installFilter(Database database, String filterName, ReplicationFilter filter) {
        // An existing filter under the same name is kept, so the first config to install a name
        // wins and later filter objects under that name are ignored.
        if (database.getFilter(filterName) == null) {
            database.setFilter(filterName, filter);
        }
    }

    @Override
    public String toString() {
        // The interval is shown in whole seconds, truncated: 300000 ms prints (every 300s) and
        // 1500 ms prints (every 1s). Nothing is shown while the interval is -1.
        return new StringBuilder()
                .append(type)
                .append(this.pollInterval > -1 ? " (every " + TimeUnit.MILLISECONDS.toSeconds(this.pollInterval) + "s)" : "")
                .append(", filter: ").append(this.filterName)
                .append("; filter params: ")
                .append(filterParams != null ? Arrays.toString(filterParams.entrySet().toArray()) : "none")
                .toString();
    }
}
