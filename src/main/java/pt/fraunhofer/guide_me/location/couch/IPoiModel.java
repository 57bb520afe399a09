/*
 * Declares the stored point-of-interest model: latitude, longitude and address with their setters,
 * plus notification settings whose on/off accessors are marked @JsonIgnore so Jackson does not
 * treat them as JSON properties.
 */
package pt.fraunhofer.guide_me.location.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Base interface for the Poi Model.
 */
public interface IPoiModel extends IDatabaseModel {

    double getLatitude();

    double getLongitude();

    String getAddress();

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setAddress(String address);

    @JsonIgnore boolean getNotificationValue();

    PoiNotificationSettings getNotificationSettings();

    @JsonIgnore void setNotificationSettingsState(boolean isEnabled);

}
