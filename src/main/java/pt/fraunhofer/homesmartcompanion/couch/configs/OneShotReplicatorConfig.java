package pt.fraunhofer.homesmartcompanion.couch.configs;

import com.couchbase.lite.Database;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.replicator.Replication;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Builds non-continuous replications; unlike the continuous config, it applies a request interval
 * when constructed.
 */
public class OneShotReplicatorConfig extends ReplicatorConfig {

  /**
   * OneShot {@link OneShotReplicatorConfig} constructor.
   *
   * @param replicationDirection the replicator direction.
   * @param database local {@link Database} to be replicated.
   * @param requestInterval the maximum interval for long-polling requests.
   * @param replicationFilterName the replication filter name - must be already registered in the the database,
   * passed "/" to identify the design if using any other in different design replace "/" with the design name.
   * @param params the query filter for the replication.
   */
  public OneShotReplicatorConfig(final ReplicationDirection replicationDirection, final Database database,
      final long requestInterval, final String replicationFilterName, final Map<String, Object> params) {
    super(ReplicationType.ONE_SHOT, replicationDirection, database, replicationFilterName, params);
    // Set only after super() returns; no range check on the interval is done in this class.
    setRequestInterval(requestInterval);
  }

  /**
   * OneShot {@link OneShotReplicatorConfig} constructor.
   *
   * @param replicationDirection the replicator direction.
   * @param database local {@link Database} to be replicated.
   * @param requestInterval the maximum interval for long-polling requests.
   * @param replicationFilterName the replication filter name - must be already registered in the the database,
   * passed "/" to identify the design if using any other in different design replace "/" with the design name.
   * @param filter the filter for the replication.
   */
  public OneShotReplicatorConfig(final ReplicationDirection replicationDirection, final Database database,
      final long requestInterval, final String replicationFilterName, final ReplicationFilter filter) {
    super(ReplicationType.ONE_SHOT, replicationDirection, database, replicationFilterName, filter);
    setRequestInterval(requestInterval);
  }

  @Override
  public Replication getReplication() throws MalformedURLException {
    final Replication replication = super.getReplication();
    // Cleared explicitly so a one-shot config never yields a continuous replication, whatever the
    // base set.
    replication.setContinuous(false);
    return replication;
  }
}
