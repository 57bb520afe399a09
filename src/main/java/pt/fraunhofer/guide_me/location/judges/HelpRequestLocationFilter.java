/*
 * Keeps LocationOnDemandFilter's acceptance rules unchanged and gives help-request filtering its
 * own type. Its own Parcelable CREATOR means an instance read back from a Parcel is rebuilt as
 * this subclass rather than as the base filter.
 */
package pt.fraunhofer.guide_me.location.judges;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link LocationOnDemandFilter} used when sending help requests.
 */
public class HelpRequestLocationFilter extends LocationOnDemandFilter {

    public static final Parcelable.Creator<HelpRequestLocationFilter> CREATOR = new Parcelable.Creator<HelpRequestLocationFilter>() {
        @Override
        public HelpRequestLocationFilter createFromParcel(Parcel source) {
            return new HelpRequestLocationFilter(source);
        }

        @Override
        public HelpRequestLocationFilter[] newArray(int size) {
            return new HelpRequestLocationFilter[size];
        }
    };

    public HelpRequestLocationFilter(long maxAgeMillis, int networkMaxAccuracy, int maxAccuracy) {
        super(maxAgeMillis, networkMaxAccuracy, maxAccuracy);
    }

    /**
     * Writes only the three inherited limits, and the private Parcel constructor below reads them
     * back in the same order through super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private HelpRequestLocationFilter(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
