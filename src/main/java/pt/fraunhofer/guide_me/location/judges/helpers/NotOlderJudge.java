/*
 * Rejects every input, choosing between two reason texts by whether the candidate's timestamp is
 * at or after the previous one. The accuracy difference and the absolute time difference in whole
 * seconds are written into the text. It keeps no state, and its Parcelable support writes and
 * reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class NotOlderJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();
        long deltaTime = newLocation.getTime() - previousLocation.getTime();
        // newLocation minus previous; positive means a larger error radius, reported below as less
        // accurate by that many metres.
        float accuracyGain = newLocation.getAccuracy() - previousLocation.getAccuracy();

        // Equal timestamps take this newer branch.
        if (deltaTime >= 0) {
            //this location is newer
            return assessment.setAssessment(false, "Location just isn't better enough. Less accurate by " + accuracyGain + "m; newer by " + TimeUnit.MILLISECONDS.toSeconds(deltaTime) + "s");
        } else {
            //this location is older
            deltaTime = -deltaTime;
            // deltaTime was negated first so the older case prints a positive count, e.g. -4500 ms
            // becomes 4 s after truncation.
            return assessment.setAssessment(false, "Location just isn't better in anything. Less accurate by " + accuracyGain + "m; older by " + TimeUnit.MILLISECONDS.toSeconds(deltaTime) + "s");
        }
    }

    public NotOlderJudge() {

    }

    private NotOlderJudge(Parcel in) {

    }

    /**
     * Recreates instances with the no-op Parcel constructor.
     */
    public static final Parcelable.Creator<NotOlderJudge> CREATOR = new Parcelable.Creator<NotOlderJudge>() {
        @Override
        public NotOlderJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public NotOlderJudge[] newArray(int size) {
            return createArray(size);
        }

        public NotOlderJudge createInstance(Parcel in) {
            return new NotOlderJudge(in);
        }

        public NotOlderJudge[] createArray(int size) {
            return new NotOlderJudge[size];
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
