/*
 * Keeps non-null location fixes whose accuracy value is at most a fixed 80. It has no state, so
 * nothing is written to or read from a parcel.
 */
package pt.fraunhofer.components.locationlib.location.algorithms.location_filters;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationFilter;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class HighAccuracyFilter implements ILocationFilter {

    @Override
    public boolean accept(LocationFhp location) {
        // The bound is inclusive: accuracy 80.0 passes and 80.5 fails.
        return location != null && location.getAccuracy() <= 80.0f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to do here
    }

    public static final Parcelable.Creator<HighAccuracyFilter> CREATOR = new Parcelable.Creator<HighAccuracyFilter>() {
        @Override
        public HighAccuracyFilter createFromParcel(Parcel source) {
            // writeToParcel writes nothing, so a fresh instance is built without reading the
            // parcel.
            return new HighAccuracyFilter();
        }

        @Override
        public HighAccuracyFilter[] newArray(int size) {
            return new HighAccuracyFilter[size];
        }
    };

}
