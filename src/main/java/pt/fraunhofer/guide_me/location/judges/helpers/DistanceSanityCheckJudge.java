/*
 * Rejects a location that lies 15000 m or more from the current one, as measured by distanceTo,
 * and accepts everything else with the generic temporary reason. It keeps no state, and its
 * Parcelable support writes and reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class DistanceSanityCheckJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp location, LocationFhp current) {

        LocAssessment assessment = new LocAssessment();

        // Inclusive bound: exactly 15000 m is rejected, 14999.9 m passes. Elapsed time is not
        // considered, so a large jump is rejected even after a long gap.
        if (location.distanceTo(current) >= 15000.0F)
            return assessment.setAssessment(false, "Sanity check: Too big of a distance change(over 15000m)");
        else
            return assessment.setAssessment(true, "Location temporarily accepted");
    }

    public DistanceSanityCheckJudge() {

    }

    private DistanceSanityCheckJudge(Parcel in) {

    }

    /**
     * Recreates instances with the no-op Parcel constructor; arrays are plain new arrays of the
     * requested size.
     */
    public static final Parcelable.Creator<DistanceSanityCheckJudge> CREATOR = new Parcelable.Creator<DistanceSanityCheckJudge>() {
        @Override
        public DistanceSanityCheckJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public DistanceSanityCheckJudge[] newArray(int size) {
            return createArray(size);
        }

        public DistanceSanityCheckJudge createInstance(Parcel in) {
            return new DistanceSanityCheckJudge(in);
        }

        public DistanceSanityCheckJudge[] createArray(int size) {
            return new DistanceSanityCheckJudge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
