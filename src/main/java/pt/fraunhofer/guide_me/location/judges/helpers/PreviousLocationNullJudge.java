/*
 * Marks every candidate acceptable, stating in the reason whether a previous location exists.
 * Unlike judges here that read previousLocation's time, accuracy or provider, it tolerates a null
 * previous location and never touches newLocation. It keeps no state, so its Parcelable support
 * writes and reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class PreviousLocationNullJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();

        // Only the reason string depends on this test; the verdict is true either way.
        if (previousLocation == null)
            return assessment.setAssessment(true, "No previous location was available yet.");
        else
            return assessment.setAssessment(true, "Location temporarily accepted");
    }

    public PreviousLocationNullJudge() {

    }

    private PreviousLocationNullJudge(Parcel in) {

    }

    /**
     * Recreates instances with the no-op Parcel constructor; arrays come back empty at the
     * requested size.
     */
    public static final Parcelable.Creator<PreviousLocationNullJudge> CREATOR = new Parcelable.Creator<PreviousLocationNullJudge>() {
        @Override
        public PreviousLocationNullJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public PreviousLocationNullJudge[] newArray(int size) {
            return createArray(size);
        }

        public PreviousLocationNullJudge createInstance(Parcel in) {
            return new PreviousLocationNullJudge(in);
        }

        public PreviousLocationNullJudge[] createArray(int size) {
            return new PreviousLocationNullJudge[size];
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
