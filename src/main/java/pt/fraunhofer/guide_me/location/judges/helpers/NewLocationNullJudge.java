/*
 * Rejects a null candidate location and accepts any non-null one with the generic temporary
 * reason, without looking at the previous location. It keeps no state, so its Parcelable support
 * writes and reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class NewLocationNullJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();
        // Several other judges here call methods on newLocation without such a test, so a null
        // candidate would throw in them.
        if (newLocation == null)
            return assessment.setAssessment(false, "A null location isn't better than anything.");
        else
            return assessment.setAssessment(true, "Location temporarily accepted");
    }

    public NewLocationNullJudge() {

    }

    private NewLocationNullJudge(Parcel in) {

    }


    /**
     * Builds instances through the private Parcel constructor, which ignores the parcel; newArray
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<NewLocationNullJudge> CREATOR = new Parcelable.Creator<NewLocationNullJudge>() {
        @Override
        public NewLocationNullJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public NewLocationNullJudge[] newArray(int size) {
            return createArray(size);
        }

        public NewLocationNullJudge createInstance(Parcel in) {
            return new NewLocationNullJudge(in);
        }

        public NewLocationNullJudge[] createArray(int size) {
            return new NewLocationNullJudge[size];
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
