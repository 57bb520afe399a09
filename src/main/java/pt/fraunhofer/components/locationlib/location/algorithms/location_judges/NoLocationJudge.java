/*
 * Judges only on nullness: a non-null new location is always accepted whatever the previous one
 * is. The judge carries no state across a parcel.
 */
package pt.fraunhofer.components.locationlib.location.algorithms.location_judges;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * Always assesses any non-null location as better.
 */
public class NoLocationJudge implements ILocationJudge {

    /**
     * A single assessment object is shared by every call and refilled through setAssessment each
     * time. assess is synchronized so that two threads do not fill it at once.
     */
    private final LocAssessment assessment = new LocAssessment();

    @Override
    public synchronized LocAssessment assess(LocationFhp newLocation, LocationFhp currentBestLocation) {
        // currentBestLocation is never read, so even a new location identical to the current one
        // is accepted.
        if (newLocation != null)
            return assessment.setAssessment(true, "New location is not null");

        return assessment.setAssessment(false, "New location is null");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to do here
    }

    /**
     * writeToParcel writes nothing, so a new judge with its own fresh assessment is built without
     * reading the parcel.
     */
    public static final Parcelable.Creator<NoLocationJudge> CREATOR = new Parcelable.Creator<NoLocationJudge>() {
        @Override
        public NoLocationJudge createFromParcel(Parcel source) {
            return new NoLocationJudge();
        }

        @Override
        public NoLocationJudge[] newArray(int size) {
            return new NoLocationJudge[size];
        }
    };

}
