/*
 * Builds an alert document for a geofence check-in or check-out from a check-in state and the
 * point of interest it refers to. The constructor hands the alert name to the base class as the
 * subtype, copies the point's address, coordinates and notification flag, then replaces the base
 * location fields with the state's own fix. Instances are ordered by check-in time through
 * compareTo, and the static valueOf checks a notification type string against the two accepted
 * names.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.ICheckInOutAlert;

/**
 * Couch POJO that contains location data associated to an alert.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchCheckInOutAlert extends ScCouchAlertDocument implements ICheckInOutAlert, Comparable<CouchCheckInOutAlert> {

    // Time of the location
    @JsonProperty("Time")
    private long utcTime;

    // Location provider
    @JsonProperty("Provider")
    private String provider;

    // POI latitude
    @JsonProperty("POI Latitude")
    private double poiLat;

    // POI longitude
    @JsonProperty("POI Longitude")
    private double poiLon;

    // POI Name
    @JsonProperty("POI Name")
    private String poiName;

    /**
     * Copied from the point of interest's notification setting, not from the location.
     */
    @JsonProperty("Notify Caregivers")
    private boolean notifyCaregivers;

    // Location NMEA sentence
    @JsonProperty("NMEA")
    private String nmeaData;

    // Empty constructor for Json parser
    private CouchCheckInOutAlert() {};

    /**
     * @param alertName alertName
     * @param state contains location data
     * @param point point of interest of this location (latitude and longitude)
     */
    public CouchCheckInOutAlert(String alertName, CheckInState state, PointOfInterest point) {
        // The base constructor runs first and may already fill latitude, longitude and accuracy
        // from the current location; the setters below overwrite them with the check-in fix.
        super(alertName);

        setPoiName(point.getAddress());
        setPoiLat(point.getLatitude());
        setPoiLon(point.getLongitude());
        setNotifyCaregivers(point.isNotificationEnabled());

        // This check runs after the point fields are copied, so a null point fails earlier with
        // NullPointerException, and a null location fails here.
        LocationFhp location = state.getLocation();
        if (location == null) {
            throw new IllegalArgumentException("CheckInState location can't be null!");
        }

        setLat(location.getLatitude());
        setLon(location.getLongitude());
        setAccuracy(location.getAccuracy());
        setProvider(location.getProvider());
        // Time holds the state's check-in time; the base class's Location Time is left as the
        // current location set it, or -1.
        setUtcTime(state.getCheckInTime());
        // A fix without NMEA data stores "-" instead of null.
        setNmeaData(location.hasNmea() ? location.getNmea().toString() : "-");
    }

    public String getPoiName() {
        return poiName;
    }

    private void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public double getPoiLat() {
        return poiLat;
    }

    private void setPoiLat(double poiLat) {
        this.poiLat = poiLat;
    }

    public double getPoiLon() {
        return poiLon;
    }

    private void setPoiLon(double poiLon) {
        this.poiLon = poiLon;
    }

    public long getUtcTime() {
        return utcTime;
    }

    private void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    public String getProvider() {
        return provider;
    }

    private void setProvider(String provider) {
        this.provider = provider;
    }

    public String getNmeaData() {
        return nmeaData;
    }

    private void setNmeaData(String nmeaData) {
        this.nmeaData = nmeaData;
    }

    public boolean getNotifyCaregivers() {
        return notifyCaregivers;
    }

    private void setNotifyCaregivers(boolean notifyCaregivers) {
        this.notifyCaregivers = notifyCaregivers;
    }

    @Override
    public int compareTo(CouchCheckInOutAlert another) {

        // Equal times compare as 0 even for different alerts, so a sorted set that uses this order
        // keeps only one alert per timestamp.
        if (this == another || this.getUtcTime() == another.getUtcTime()) {
            return 0;
        }

        else if (this.getUtcTime() > another.getUtcTime()) {
            return 1;
        }

        else {
            return -1;
        }
    }

    /**
     * Returns the same string for the two accepted names and throws IllegalArgumentException for
     * anything else, null included; for example "check_in" throws.
     */
    public static String valueOf(String notificationType) {

        if ("CHECK_IN".equals(notificationType)) {
            return "CHECK_IN";
        }

        else if ("CHECK_OUT".equals(notificationType)) {
            return "CHECK_OUT";
        }

        else {
            throw new IllegalArgumentException(notificationType + " is not a constant in @CouchCheckInOutAlert.NotificationType");
        }
    }
}
