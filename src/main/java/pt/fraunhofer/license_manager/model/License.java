package pt.fraunhofer.license_manager.model;

import pt.fraunhofer.license_manager.pojo.FhpLicense;

/**
 * A license as the workers deliver it: the stored fields of FhpLicense plus the key and owner that
 * the default validation server answers for.
 */
public class License extends FhpLicense {

    private String key;
    private String owner;

    /**
     * Starts from the configured default subscription.
     */
    public License() {
        super();
    }

    public License(FhpLicense license) {
        super(license);
        if (license instanceof License) {
            this.key = ((License) license).getKey();
            this.owner = ((License) license).getOwner();
        }
    }

    protected License(String subscriptionType, long expirationDate, boolean licenseValid) {
        super(subscriptionType, expirationDate, licenseValid, 0, 0L, 0L);
    }

    public void setValid(boolean valid) {
        setLicenseValid(valid);
    }

    public void setExpiration(long expiration) {
        setExpirationDate(expiration);
    }

    /**
     * The server's date of its last check is the time of its last response.
     */
    public void setLastCheckedDate(long lastCheckedDate) {
        setLastResponseTimestamp(lastCheckedDate);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
