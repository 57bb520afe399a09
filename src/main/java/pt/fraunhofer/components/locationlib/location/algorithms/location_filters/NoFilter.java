/*
 * Accepts every non-null location fix and rejects only null. It is stateless, so it parcels as
 * nothing and is recreated empty.
 */
package pt.fraunhofer.components.locationlib.location.algorithms.location_filters;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationFilter;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class NoFilter implements ILocationFilter {

    @Override
    public boolean accept(LocationFhp location) {
        // No accuracy or time check is made, so any non-null fix passes.
        return location != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to do here
    }

    public static final Parcelable.Creator<NoFilter> CREATOR = new Parcelable.Creator<NoFilter>() {
        @Override
        public NoFilter createFromParcel(Parcel source) {
            // This matches the empty writeToParcel, since there is nothing to read back.
            return new NoFilter();
        }

        @Override
        public NoFilter[] newArray(int size) {
            return new NoFilter[size];
        }
    };

}
