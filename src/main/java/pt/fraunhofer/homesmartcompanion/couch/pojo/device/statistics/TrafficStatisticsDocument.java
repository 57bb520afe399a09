package pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.device.statistics.ITrafficStatistics;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * The device's traffic statistics document. It holds only the common document fields; unknown
 * stored keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class TrafficStatisticsDocument extends ScCouchDocument implements ITrafficStatistics {

    public TrafficStatisticsDocument() {
        super(DatabaseModelType.TRAFFIC_STATISTICS.getType());
    }
}
