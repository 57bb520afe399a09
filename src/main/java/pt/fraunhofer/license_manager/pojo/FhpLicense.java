/*
 * Jackson-mapped record of license state: validity, expiration, a failed-communications counter,
 * last request and response timestamps, and the subscription type. The public label constants are
 * the JSON keys used in the annotations, so other code can refer to the same names. The
 * no-argument constructor seeds every field from LicenseManager's subscription store through the
 * copy constructor, and deserialized keys then overwrite those seeded values. Setters store values
 * as given, without range checks.
 */
package pt.fraunhofer.license_manager.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.license_manager.LicenseManager;

/**
 * Extra keys in incoming JSON are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FhpLicense {
    /**
     * These strings feed the JsonProperty annotations below, so changing one changes the
     * serialized key and breaks reading data written under the old name.
     */
    public static final String LICENSE_VALID_LABEL = "licenseValid";
    public static final String EXPIRATION_DATE_LABEL = "expirationDate";
    public static final String FAILED_COMMUNICATIONS_COUNTER_LABEL = "failedCommunicationsCounter";
    public static final String LAST_RESPONSE_TIMESTAMP_LABEL = "lastResponseTimestamp";
    public static final String LAST_REQUEST_TIMESTAMP_LABEL = "lastRequestTimestamp";
    public static final String SUBSCRIPTION_TYPE_LABEL = "subscriptionType";

    @JsonProperty(LICENSE_VALID_LABEL)
    protected boolean licenseValid;

    @JsonProperty(EXPIRATION_DATE_LABEL)
    protected long expirationDate;

    @JsonProperty(FAILED_COMMUNICATIONS_COUNTER_LABEL)
    protected int failedCommunicationsCounter;

    @JsonProperty(LAST_RESPONSE_TIMESTAMP_LABEL)
    protected long lastResponseTimestamp;

    @JsonProperty(LAST_REQUEST_TIMESTAMP_LABEL)
    protected long lastRequestTimestamp;

    @JsonProperty(SUBSCRIPTION_TYPE_LABEL)
    protected String subscriptionType;


    /**
     * The parameter order differs from the field order, with subscriptionType first; callers
     * passing positional arguments must follow this signature.
     */
    protected FhpLicense(String subscriptionType, long expirationDate, boolean licenseValid, int failedCommunicationsCounter,
                         long lastResponseTimestamp, long lastRequestTimestamp) {
        this.subscriptionType = subscriptionType;
        this.expirationDate = expirationDate;
        this.licenseValid = licenseValid;
        this.failedCommunicationsCounter = failedCommunicationsCounter;
        this.lastResponseTimestamp = lastResponseTimestamp;
        this.lastRequestTimestamp = lastRequestTimestamp;
    }

    public FhpLicense(){
        // Delegates to the copy constructor, so a new instance starts with the values of the
        // configured default subscription.
        // When Jackson deserializes through this constructor, keys absent from the JSON keep those
        // copied values.
        this(LicenseManager.getInstance().getSubscriptionStore());
    }

    /**
     * The argument must be non-null because each getter is called on it. Primitive fields are
     * copied by value, and subscriptionType refers to the same immutable String.
     */
    public FhpLicense(FhpLicense fhpLicense){
        this(
                fhpLicense.getSubscriptionType(),
                fhpLicense.getExpirationDate(),
                fhpLicense.isLicenseValid(),
                fhpLicense.getFailedCommunicationsCounter(),
                fhpLicense.getLastResponseTimestamp(),
                fhpLicense.getLastRequestTimestamp()
        );
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }

    public void setSubscriptionType(String subscriptionType){
        this.subscriptionType = subscriptionType;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setLicenseValid(boolean licenseValid) {
        this.licenseValid = licenseValid;
    }

    public int getFailedCommunicationsCounter() {
        return failedCommunicationsCounter;
    }

    public void setFailedCommunicationsCounter(int failedCommunicationsCounter) {
        this.failedCommunicationsCounter = failedCommunicationsCounter;
    }

    public long getLastResponseTimestamp() {
        return lastResponseTimestamp;
    }

    public void setLastResponseTimestamp(long lastResponseTimestamp) {
        this.lastResponseTimestamp = lastResponseTimestamp;
    }

    public long getLastRequestTimestamp() {
        return lastRequestTimestamp;
    }

    public void setLastRequestTimestamp(long lastRequestTimestamp) {
        this.lastRequestTimestamp = lastRequestTimestamp;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    /**
     * Prints the raw numeric values, so timestamps and the expiration appear as unformatted longs.
     */
    @Override
    public String toString() {
        return "FhpLicense{" +
                "expirationDate=" + expirationDate +
                ", licenseValid=" + licenseValid +
                ", failedCommunicationsCounter=" + failedCommunicationsCounter +
                ", lastResponseTimestamp=" + lastResponseTimestamp +
                ", lastRequestTimestamp=" + lastRequestTimestamp +
                ", subscriptionType='" + subscriptionType + '\'' +
                '}';
    }
}
