/*
 * Declares the stored safezone model. It holds either a circle (a center latitude/longitude plus
 * an integer radius) or a polygon (a GeoPoint list or a Region), and isCircular tells the two
 * apart. It also carries an address and a notification flag. The isDifferent and update methods
 * take the domain SafezoneLocation and CircularSafezone objects, which ties the stored model to
 * those types.
 */
package pt.fraunhofer.guide_me.location.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Region;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiNotificationSettings;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Base interface for the Safezone model.
 */
public interface ISafezoneModel extends IDatabaseModel {

    boolean getNotificationState();

    boolean isCircular();

    int getRadius();

    double getLat();

    double getLon();

    String getAddress();

    List<GeoPoint> getCoordinatesList();

    Region getPolygon();

    void setRadius(int radius);

    @JsonIgnore
    boolean isDifferent(SafezoneLocation safezoneLocation);

    boolean isDifferent(CircularSafezone circularSafezone);

    void setAddress(String address);

    void updateNotificationSettings(boolean notificationValue);

    void updatePolygonalSafezone(SafezoneLocation safezoneLocation);

    void updateCircularSafezone(CircularSafezone safezone);

    void updateAddress(String address);

    PoiNotificationSettings getNotificationSettings();

    void setNotificationValue(boolean value);

    void setLat(double lat);

    void setLon(double lon);

    /**
     * The polygon can be set from a raw point list or from a Region, and getCoordinatesList and
     * getPolygon read it back in either form.
     */
    void setPolygon(List<GeoPoint> list);

    void setPolygon(Region polygon);

    void setSubtype(String type);
}
