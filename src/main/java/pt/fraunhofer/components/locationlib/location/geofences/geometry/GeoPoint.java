/*
 * Mutable latitude/longitude pair that Jackson reads and writes under the JSON keys "Latitude" and
 * "Longitude", with equality on the exact coordinate values.
 */
package pt.fraunhofer.components.locationlib.location.geofences.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GeoPoint
{
    private static final String TAG = GeoPoint.class.getSimpleName();

    @JsonProperty("Latitude")
    private double latitude;
    @JsonProperty("Longitude")
    private double longitude;

    /**
     * Jackson creates the object through this empty constructor, then fills the two annotated
     * fields.
     */
    @JsonCreator
    public GeoPoint()
    {}

    public GeoPoint(double lat, double lon)
    {
        this.latitude = lat;
        this.longitude = lon;
    }

    public double getLatitude()
    {
        return latitude;
    }
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof GeoPoint))
            return false;

        GeoPoint eq = (GeoPoint) obj;
        // Plain == comparison, so 0.0 and -0.0 count as equal, but any rounding difference makes
        // two points unequal.
        return (eq.getLatitude() == this.latitude) && (eq.getLongitude() == this.longitude);
    }

    @Override
    public int hashCode()
    {
        // Adding 0.0 turns -0.0 into 0.0, so points that equals() treats as equal also hash alike;
        // the hashed text looks like "38.7, -9.1".
        return ((getLatitude() + 0.0) + ", " + (getLongitude() + 0.0)).hashCode();
    }

    @Override
    public String toString()
    {
        return (getLatitude() + ", " + getLongitude());
    }
}
