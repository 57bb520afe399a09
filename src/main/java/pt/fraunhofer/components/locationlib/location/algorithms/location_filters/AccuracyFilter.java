/*
 * Keeps location fixes whose reported accuracy value is at or below a threshold fixed at
 * construction. That threshold is the only state carried across a parcel.
 */
package pt.fraunhofer.components.locationlib.location.algorithms.location_filters;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationFilter;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class AccuracyFilter implements ILocationFilter {
    private float maxAccuracy;

    public AccuracyFilter(float maxAccuracy) {
        this.maxAccuracy = maxAccuracy;
    }


    @Override
    public boolean accept(LocationFhp location) {
        // The null check runs first, so getAccuracy is never called on null. The bound is
        // inclusive: with maxAccuracy 50, accuracy 50 passes and 50.1 fails.
        return location != null && location.getAccuracy() <= maxAccuracy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this float, and createFromParcel reads it back as the single
        // value.
        dest.writeFloat(maxAccuracy);
    }

    public static final Parcelable.Creator<AccuracyFilter> CREATOR = new Parcelable.Creator<AccuracyFilter>() {
        @Override
        public AccuracyFilter createFromParcel(Parcel source) {
            return new AccuracyFilter(source.readFloat());
        }

        @Override
        public AccuracyFilter[] newArray(int size) {
            return new AccuracyFilter[size];
        }
    };
}
