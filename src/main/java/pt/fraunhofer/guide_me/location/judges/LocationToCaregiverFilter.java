/*
 * Reuses LocationOnDemandFilter's acceptance rules unchanged for caregiver location sharing,
 * giving that use its own type. Its own Parcelable CREATOR means unparcelling rebuilds this
 * subclass rather than the base filter.
 */
package pt.fraunhofer.guide_me.location.judges;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link LocationOnDemandFilter} used when sending the location to a caregiver.
 */
public class LocationToCaregiverFilter extends LocationOnDemandFilter {

    public static final Parcelable.Creator<LocationToCaregiverFilter> CREATOR = new Parcelable.Creator<LocationToCaregiverFilter>() {
        @Override
        public LocationToCaregiverFilter createFromParcel(Parcel source) {
            return new LocationToCaregiverFilter(source);
        }

        @Override
        public LocationToCaregiverFilter[] newArray(int size) {
            return new LocationToCaregiverFilter[size];
        }
    };

    public LocationToCaregiverFilter(long maxAgeMillis, int networkMaxAccuracy, int maxAccuracy) {
        super(maxAgeMillis, networkMaxAccuracy, maxAccuracy);
    }

    /**
     * Only the inherited limits are written, and the private constructor reads them back in the
     * same order via super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LocationToCaregiverFilter(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
