/*
 * Judges a candidate location against the current one by accuracy and timestamp, and each of its
 * three outcomes marks the location acceptable, differing only in the reason text. A smaller
 * accuracy value is reported first; otherwise a timestamp at least 1000 ms later with no accuracy
 * loss; otherwise a generic temporary acceptance. The class holds no state, so its Parcelable form
 * writes and reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class AccuracyGainJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp location, LocationFhp current) {

        LocAssessment assessment = new LocAssessment();

        // True when location's timestamp is at least 1000 ms after current's, e.g. 5000 - 3800 =
        // 1200 qualifies.
        boolean is1SecOlder = (location.getTime() - current.getTime()) >= 1000;
        // Positive means location reports a larger error radius than current; e.g. 12 - 8 = 4 m
        // loss, while 6 - 8 = -2 m is a gain, printed as 2.0 below by negation.
        float accuracyLoss = location.getAccuracy() - current.getAccuracy();
        boolean isLessAccurate = accuracyLoss > 0;
        boolean isGreaterAccuracy = accuracyLoss < 0;

        // Tested before the time rule, so a more accurate location gets this reason whatever its
        // timestamp.
        if (isGreaterAccuracy) {
            return assessment.setAssessment(true, "Location is more accurate by (m)" + -accuracyLoss);
        } else if (is1SecOlder && !isLessAccurate) {
            return assessment.setAssessment(true, "Location is newer and not less accurate");
        } else {
            return assessment.setAssessment(true, "Location temporarily accepted");
        }
    }

    public AccuracyGainJudge() {

    }

    private AccuracyGainJudge(Parcel in) {

    }

    /**
     * Rebuilds instances through the private Parcel constructor, which reads nothing.
     */
    public static final Parcelable.Creator<AccuracyGainJudge> CREATOR = new Parcelable.Creator<AccuracyGainJudge>() {
        @Override
        public AccuracyGainJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public AccuracyGainJudge[] newArray(int size) {
            return createArray(size);
        }

        public AccuracyGainJudge createInstance(Parcel in) {
            return new AccuracyGainJudge(in);
        }

        public AccuracyGainJudge[] createArray(int size) {
            return new AccuracyGainJudge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because the class has no fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
