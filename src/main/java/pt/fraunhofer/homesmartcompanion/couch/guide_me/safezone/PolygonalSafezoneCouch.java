/*
 * Safezone document for a polygon, stored as a list of GeoPoints under "Points" with the polygonal
 * subtype. Region conversion happens at the edges: setPolygon(Region) stores the region's point
 * list, and getPolygon wraps the stored list in a new Region on each call. Equality and hashing
 * extend the base with the point list. toString summarises the id, address, notification state and
 * point count.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Region;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class PolygonalSafezoneCouch extends AbstractSafezoneCouch {

    @JsonProperty("Points")
    private List<GeoPoint> mPolygon;

    @JsonCreator
    public PolygonalSafezoneCouch() {
        // Jackson creates instances through this constructor, which sets the subtype before stored
        // values are applied.
        mSubType = DatabaseModelType.POLYGONAL_SAFE_ZONE.getSubtype();
    }

    public PolygonalSafezoneCouch(SafezoneLocation safezone) {
        super(safezone);
        // The base copy constructor does not set the subtype, so it is set here after super.
        mSubType = DatabaseModelType.POLYGONAL_SAFE_ZONE.getSubtype();
        setPolygon(safezone.getPolygon());
    }

    public void setPolygon(List<GeoPoint> polygon) {
        // Stores the caller's list itself, so later changes to that list show up in this document.
        mPolygon = polygon;
    }

    @JsonIgnore
    public void setPolygon(Region polygon) {
        mPolygon = polygon.getPoints();
    }

    @JsonIgnore
    public Region getPolygon() {
        // A new Region is built on every call.
        return new Region(mPolygon);
    }

    @JsonIgnore
    public List<GeoPoint> getCoordinatesList() {
        return mPolygon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PolygonalSafezoneCouch)) return false;
        if (!super.equals(o)) return false;
        PolygonalSafezoneCouch that = (PolygonalSafezoneCouch) o;
        // Compared with List.equals, so the points must match in the same order. The point list
        // must be non-null.
        return mPolygon.equals(that.mPolygon);

    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + mPolygon.hashCode();
    }

    @Override
    public String toString() {
        // Needs a non-null point list, since its size is the last part of the summary.
        return getId() + " -> " + getAddress() + " -> " + getNotificationState() + " -> " + getCoordinatesList().size();
    }

    @Override
    @JsonIgnore
    public boolean isCircular() {
        return false;
    }

}
