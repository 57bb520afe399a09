/*
 * Compares timestamps against LocationConstants.DEFAULT_TIMEOUT_MILLIS: a candidate newer by more
 * than that window is accepted, one older by more than it is rejected, and anything within the
 * window, ends included, gets the generic acceptance. Accuracy is not considered. It keeps no
 * state, so its Parcelable support writes and reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.judges.LocationConstants;

public class SignificantlyNewerLocationJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();

        // Positive when newLocation is later than previousLocation.
        long deltaTime = newLocation.getTime() - previousLocation.getTime();
        // Strict comparisons: a delta exactly equal to the timeout, in either direction, falls to
        // the generic branch.
        boolean isSignificantlyNewer = deltaTime > LocationConstants.DEFAULT_TIMEOUT_MILLIS;
        boolean isSignificantlyOlder = deltaTime < -LocationConstants.DEFAULT_TIMEOUT_MILLIS;

        if (isSignificantlyNewer) {
            return assessment.setAssessment(true, "Location is significantly newer. Time delta(s): "
                    + TimeUnit.MILLISECONDS.toSeconds(deltaTime));
        } else if (isSignificantlyOlder) {
            // Delta is negative here, so the reason prints a negative second count; toSeconds
            // truncates toward zero, e.g. -125500 ms gives -125.
            return assessment.setAssessment(false, "Location is significantly older than current. Time delta(s): "
                    + TimeUnit.MILLISECONDS.toSeconds(deltaTime));
        } else {
            return assessment.setAssessment(true, "Location temporarily accepted");
        }
    }

    public SignificantlyNewerLocationJudge() {

    }

    private SignificantlyNewerLocationJudge(Parcel in) {

    }

    /**
     * Recreates instances with the no-op Parcel constructor.
     */
    public static final Parcelable.Creator<SignificantlyNewerLocationJudge> CREATOR = new Parcelable.Creator<SignificantlyNewerLocationJudge>() {
        @Override
        public SignificantlyNewerLocationJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public SignificantlyNewerLocationJudge[] newArray(int size) {
            return createArray(size);
        }

        public SignificantlyNewerLocationJudge createInstance(Parcel in) {
            return new SignificantlyNewerLocationJudge(in);
        }

        public SignificantlyNewerLocationJudge[] createArray(int size) {
            return new SignificantlyNewerLocationJudge[size];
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
