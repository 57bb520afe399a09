/*
 * Safezone document for a circle. It adds a radius, stored as "Safety Radius", to the base fields
 * and fixes the subtype to circular. The no-arg constructor serves deserialization, and the other
 * constructor copies from a runtime CircularSafezone. Equality extends the base comparison with
 * the radius.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CircularSafezoneCouch extends AbstractSafezoneCouch {

    @JsonProperty("Safety Radius")
    private int mRadius;

    public CircularSafezoneCouch() {
        // The subtype is set even on the deserialization path, so a document missing the property
        // still reads as circular.
        mSubType = DatabaseModelType.CIRCULAR_SAFE_ZONE.getSubtype();
    }

    public CircularSafezoneCouch(CircularSafezone circularSafezone) {
        super(circularSafezone);
        // The base copy constructor does not set the subtype, so it is set here after super.
        // GuideMeCouchRepository compares it to recognize circular safezones.
        mSubType = DatabaseModelType.CIRCULAR_SAFE_ZONE.getSubtype();
        setRadius(circularSafezone.getRadius());
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CircularSafezoneCouch)) return false;
        // The base comparison covers the shared fields, including the subtype.
        if (!super.equals(o)) return false;
        CircularSafezoneCouch that = (CircularSafezoneCouch) o;
        return mRadius == that.mRadius;

    }

    @Override
    public int hashCode() {
        // For a base hash h and a radius of 50, the result is h * 31 + 50.
        return super.hashCode() * 31 + mRadius;
    }

    @Override
    @JsonIgnore
    public boolean isCircular() {
        return true;
    }



}
