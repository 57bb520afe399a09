/*
 * Builds a safe zone alert from a given fix. The base class sets the subtype and identity from the
 * alert name and reads the current location. The constructor then overwrites the coordinates and
 * accuracy with the given fix and adds its corrected time, provider and NMEA text.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Couch POJO that contains data about safe zone alerts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SafeZoneAlertCouch extends ScCouchAlertDocument {

    @JsonProperty("Time")
    private long utcTime;

    @JsonProperty("Provider")
    private String provider;

    @JsonProperty("NMEA")
    private String nmeaData;

    public SafeZoneAlertCouch() {}

    /**
     * Creates a safe zone alert.
     *
     * @param location Location to generate the event.
     * @param alertName  Alert subtype
     */
    public SafeZoneAlertCouch(LocationFhp location, String alertName) {
        // A null location makes the calls below throw NullPointerException after the base document
        // has been built.
        super(alertName);

        setLat(location.getLatitude());
        setLon(location.getLongitude());
        setAccuracy(location.getAccuracy());
        setUtcTime(location.getCorrectedTime());
        setProvider(location.getProvider());
        // Fixes without NMEA data store "-" instead of null.
        setNmeaData(location.hasNmea() ? location.getNmea().toString() : "-");
    }

    private void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    private void setProvider(String provider) {
        this.provider = provider;
    }

    private void setNmeaData(String nmeaData) {
        this.nmeaData = nmeaData;
    }
}
