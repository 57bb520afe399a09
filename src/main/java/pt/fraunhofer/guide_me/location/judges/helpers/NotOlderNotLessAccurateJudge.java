/*
 * Checks whether a candidate is no older and no less accurate than the previous location, and if
 * so accepts it only when neither location is passive. Every other combination is accepted with
 * the generic temporary reason. It keeps no state, so its Parcelable support writes and reads
 * nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class NotOlderNotLessAccurateJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();

        // A zero delta counts as not older, so identical timestamps qualify.
        boolean isNotOlder = (newLocation.getTime() - previousLocation.getTime()) >= 0;
        // Equal accuracy is not less accurate; e.g. both at 8 m with the same time enters the
        // branch below.
        boolean isLessAccurate = (newLocation.getAccuracy() - previousLocation.getAccuracy()) > 0;

        if (isNotOlder && !isLessAccurate) {
            // Either side being passive is enough, so a passive previous location rejects even a
            // non-passive new one.
            if (newLocation.isPassive() || previousLocation.isPassive()) {
                return assessment.setAssessment(false, "Duplicate location (passive?)");
            }

            return assessment.setAssessment(true, "non-passive location is not older nor less accurate");
        } else {
            return assessment.setAssessment(true, "Location temporarily accepted");
        }
    }

    public NotOlderNotLessAccurateJudge() {

    }

    private NotOlderNotLessAccurateJudge(Parcel in) {

    }

    /**
     * Recreates instances with the no-op Parcel constructor.
     */
    public static final Parcelable.Creator<NotOlderNotLessAccurateJudge> CREATOR = new Parcelable.Creator<NotOlderNotLessAccurateJudge>() {
        @Override
        public NotOlderNotLessAccurateJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public NotOlderNotLessAccurateJudge[] newArray(int size) {
            return createArray(size);
        }

        public NotOlderNotLessAccurateJudge createInstance(Parcel in) {
            return new NotOlderNotLessAccurateJudge(in);
        }

        public NotOlderNotLessAccurateJudge[] createArray(int size) {
            return new NotOlderNotLessAccurateJudge[size];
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
