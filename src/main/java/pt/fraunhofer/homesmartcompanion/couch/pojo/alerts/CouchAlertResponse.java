/*
 * Holds a caregiver's response to an alert as a Jackson-mapped Couch document. The no-argument
 * constructor tags the document with the alert-response model type through the base class. Jackson
 * fills the subtype, the alert id and the two caregiver state strings from their JSON keys and
 * ignores unknown keys. Other code reads these values through the response-document interface and
 * can set the alert id and both caregiver states; the subtype has no setter, so it only ever comes
 * from parsed JSON.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.alert.interfaces.ICouchAlertResponseDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Couch POJO that contains data from the required response when a user is not responding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchAlertResponse extends ScCouchDocument implements ICouchAlertResponseDocument {

    private static final String TAG = "CouchAlertResponse";

    // Subtype
    @JsonProperty("subtype")
    private String subtype;

    // Alert ID
    @JsonProperty("alarmId")
    private String alertId;

    // Caregiver rejected state
    @JsonProperty("caregiver_rejected")
    private String caregiverRejected;

    // Caregiver action taken state
    @JsonProperty("caregiver_action_taken")
    private String caregiverActionTaken;

    public CouchAlertResponse() {
        // The type string comes from the alert-response enum constant, so every instance carries
        // that type, whether it is built here or by Jackson.
        super(DatabaseModelType.ALERT_RESPONSE.getType());
    }

    @Override
    public String getSubtype() {
        return subtype;
    }

    @Override
    public String getAlertId() {
        return alertId;
    }

    @Override
    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    @Override
    public String getCaregiverRejected() {
        return caregiverRejected;
    }

    @Override
    public void setCaregiverRejected(String caregiverRejected) {
        this.caregiverRejected = caregiverRejected;
    }

    @Override
    public String getCaregiverActionTaken() {
        return caregiverActionTaken;
    }

    @Override
    public void setCaregiverActionTaken(String caregiverActionTaken) {
        this.caregiverActionTaken = caregiverActionTaken;
    }
}
