package pt.fraunhofer.homesmartcompanion.couch.guide_me.poi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Point of interest document. The id comes from the PointOfInterest it is made for, and the
 * document is shared with the caregivers, like the safe zone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiModel extends ScCouchDocument implements IPoiModel {

    @JsonProperty("Address")
    private String mAddress;

    @JsonProperty("Latitude")
    private double mLatitude;

    @JsonProperty("Longitude")
    private double mLongitude;

    /**
     * New points start with notifications set to All.
     */
    @JsonProperty("Notifications")
    private PoiNotificationSettings mNotificationSettings = new PoiNotificationSettings(true);

    public PoiModel() {
        super(DatabaseModelType.POINT_OF_INTEREST.getType());
    }

    @JsonIgnore
    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @JsonIgnore
    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @JsonIgnore
    @Override
    public String getAddress() {
        return mAddress;
    }

    @JsonIgnore
    @Override
    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    @JsonIgnore
    @Override
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    @JsonIgnore
    @Override
    public void setAddress(String address) {
        mAddress = address;
    }

    @JsonIgnore
    @Override
    public boolean getNotificationValue() {
        return mNotificationSettings.isAll();
    }

    @JsonIgnore
    @Override
    public PoiNotificationSettings getNotificationSettings() {
        return mNotificationSettings;
    }

    @JsonIgnore
    @Override
    public void setNotificationSettingsState(boolean isEnabled) {
        mNotificationSettings.setNotificationOption(isEnabled);
    }
}
