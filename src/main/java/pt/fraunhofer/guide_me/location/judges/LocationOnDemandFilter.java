/*
 * Decides whether a single location is fresh and accurate enough to use on demand. Null or
 * NMEA-invalid fixes are refused. Network-provider fixes are held to networkMaxAccuracy, and every
 * other provider, including a null or empty one, is held to maxAccuracy; the same age limit
 * applies to both. The three limits are the only state and are written to and read from a Parcel
 * in a fixed order.
 */
package pt.fraunhofer.guide_me.location.judges;

import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationFilter;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * An {@link ILocationFilter} that accepts valid locations which are recent
 * and accurate enough, with a separate accuracy limit for network locations.
 */
public class LocationOnDemandFilter implements ILocationFilter {

    public static final Parcelable.Creator<LocationOnDemandFilter> CREATOR = new Parcelable.Creator<LocationOnDemandFilter>() {
        @Override
        public LocationOnDemandFilter createFromParcel(Parcel source) {
            return new LocationOnDemandFilter(source);
        }

        @Override
        public LocationOnDemandFilter[] newArray(int size) {
            return new LocationOnDemandFilter[size];
        }
    };

    private long maxAgeMillis;

    private int networkMaxAccuracy;

    private int maxAccuracy;

    public LocationOnDemandFilter(long maxAgeMillis, int networkMaxAccuracy, int maxAccuracy) {
        this.maxAgeMillis = maxAgeMillis;
        this.networkMaxAccuracy = networkMaxAccuracy;
        this.maxAccuracy = maxAccuracy;
    }

    @Override
    public boolean accept(LocationFhp location) {
        boolean accept = false;
        if (location != null && location.isNmeaValid()) {
            String provider = location.getProvider();
            // TextUtils.isEmpty covers a null provider before equals is called. For example, with
            // networkMaxAccuracy 100 and maxAccuracy 30, a network fix with accuracy 50 passes,
            // but a GPS fix with accuracy 50 fails.
            if (!TextUtils.isEmpty(provider) && provider.equals(LocationManager.NETWORK_PROVIDER)) {
                // Both comparisons are inclusive, so an accuracy equal to the limit or an age of
                // exactly maxAgeMillis still passes.
                accept = location.getAccuracy() <= networkMaxAccuracy && location.getAgeMs() <= maxAgeMillis;
            } else {
                accept = location.getAccuracy() <= maxAccuracy && location.getAgeMs() <= maxAgeMillis;
            }
        }
        return accept;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order long, int, int must match the reads in the Parcel constructor below; changing
        // one without the other makes the limits come back swapped or misread.
        dest.writeLong(this.maxAgeMillis);
        dest.writeInt(this.networkMaxAccuracy);
        dest.writeInt(this.maxAccuracy);
    }

    protected LocationOnDemandFilter(Parcel in) {
        this.maxAgeMillis = in.readLong();
        this.networkMaxAccuracy = in.readInt();
        this.maxAccuracy = in.readInt();
    }

}
