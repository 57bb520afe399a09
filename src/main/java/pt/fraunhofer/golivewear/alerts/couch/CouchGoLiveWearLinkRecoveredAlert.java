/*
 * An alert document whose type is fixed to GOLIVEWEAR_LINK_RECOVERED, with unknown JSON fields
 * ignored when it is read back.
 */
package pt.fraunhofer.golivewear.alerts.couch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.ScCouchAlertDocument;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchGoLiveWearLinkRecoveredAlert extends ScCouchAlertDocument {
    public CouchGoLiveWearLinkRecoveredAlert() {
        super("GOLIVEWEAR_LINK_RECOVERED");
    }
}
