package pt.fraunhofer.homesmartcompanion.couch.configs;

import com.couchbase.lite.Database;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.replicator.Replication;

import java.net.MalformedURLException;
import java.util.Map;

import o.pI;

/**
 * Utility wrapper class to hold common {@link ContinuousReplicatorConfig} information.
 */
public class ContinuousReplicatorConfig extends ReplicatorConfig {

  private static final String TAG = ContinuousReplicatorConfig.class.getSimpleName();

  /**
   * Continuous {@link ContinuousReplicatorConfig} constructor.
   *
   * @param replicationDirection the direction of the replicator.
   * @param database local {@link Database} to be replicated.
   */
  public ContinuousReplicatorConfig(final ReplicationDirection replicationDirection, final Database database) {
    // The cast selects the private ReplicationFilter constructor; a bare null here would be
    // ambiguous between the Map and ReplicationFilter overloads and would not compile.
    this(replicationDirection, database, null, (ReplicationFilter) null);
  }

  /**
   * Continuous {@link ContinuousReplicatorConfig} constructor.
   *
   * @param replicationDirection the direction of the replicator.
   * @param database local {@link Database} to be replicated.
   * @param replicationFilterName the replication filter name - must be already registered in the the database,
   * passed "/" to identify the design if using any other in different design replace "/" with the design name.
   * @param filterParams the query filter parameters.
   */
  public ContinuousReplicatorConfig(final ReplicationDirection replicationDirection, final Database database,
      final String replicationFilterName, final Map<String, Object> filterParams) {
    super(ReplicationType.CONTINUOUS, replicationDirection, database, replicationFilterName, filterParams);
  }

  /**
   * Continuous {@link ContinuousReplicatorConfig} constructor.
   *
   * @param replicationDirection the direction of the replicator.
   * @param database local {@link Database} to be replicated.
   * @param replicationFilterName the replication filter name - must be already registered in the the database,
   * passed "/" to identify the design if using any other in different design replace "/" with the design name.
   * @param replicationFilter the replication filter implementation class.
   */
  private ContinuousReplicatorConfig(final ReplicationDirection replicationDirection, final Database database,
      final String replicationFilterName, final ReplicationFilter replicationFilter) {
    super(ReplicationType.CONTINUOUS, replicationDirection, database, replicationFilterName, replicationFilter);
  }

  @Override
  public Replication getReplication() throws MalformedURLException {
    final Replication replication = super.getReplication();
    // Forced after the base has built the replication, so a continuous config always yields a
    // continuous replication whatever the base set.
    replication.setContinuous(true);
    return replication;
  }

  /**
   * Discards the interval instead of passing it to the base implementation, so no request interval
   * is ever stored for a continuous config.
   */
  @Override
  protected void setRequestInterval(final long interval) {
    pI.ˏ(TAG, "Request intervals do not apply to continuous replications.");
  }
}
