/*
 * Document model for a single location fix, serialized by Jackson under capitalized property
 * names. The constructor stamps the device's Android id, the location type, a time-based id and
 * the user's current share-location privacy setting. The setters then fill in the fix values.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;

/**
 * Properties in stored JSON that have no matching field are skipped when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationCouch extends ScCouchDocument {

    @JsonProperty("Accuracy")
    private float accuracy;

    @JsonProperty("Latitude")
    private double lat;

    @JsonProperty("Longitude")
    private double lon;

    @JsonProperty("Time")
    private long utcTime;

    @JsonProperty("Provider")
    private String provider;

    @JsonProperty("NMEA")
    private String nmeaData;

    /**
     * Captured once at construction and set only through a private setter. A later change to the
     * privacy setting does not affect documents already built.
     */
    @JsonProperty("Share Location")
    private boolean shareLocation;

    public LocationCouch() {
        setAndroidId(DeviceInfo.getAndroidId());
        // The id takes the form "<location type>_<androidId>_<currentMillis>". Two fixes created
        // on one device in the same millisecond get the same id.
        setId(DatabaseModelType.LOCATION.getType() + "_" + DeviceInfo.getAndroidId() + "_" + System.currentTimeMillis());
        setType(DatabaseModelType.LOCATION.getType());
        setShareLocation(SettingsManager.getInstance().getRepository().getPrivacySettings().isShareLocation());
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setNmeaData(String nmeaData) {
        this.nmeaData = nmeaData;
    }

    private void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

}
