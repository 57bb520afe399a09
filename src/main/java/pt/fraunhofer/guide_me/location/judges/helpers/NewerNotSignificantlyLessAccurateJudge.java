/*
 * Singles out a candidate that is at least one second newer and whose accuracy value has not grown
 * beyond the state's acceptable loss, provided navigation is active or at least a minute has
 * passed. Both branches mark the location acceptable; only the reason text differs. The
 * GuideMeState reference is read on each call, and on unparcelling it is looked up again from the
 * GuideMeFacade singleton because nothing is written to the parcel.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.guide_me.location.core.GuideMeState;

public class NewerNotSignificantlyLessAccurateJudge implements ILocationJudge {
    private GuideMeState state;

    public NewerNotSignificantlyLessAccurateJudge(GuideMeState state) {
        this.state = state;
    }

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();

        // Positive when newLocation is later; e.g. 90000 - 20000 = 70000 ms.
        long deltaTime = newLocation.getTime() - previousLocation.getTime();
        boolean is1SecNewer = deltaTime >= 1000;
        // Positive means newLocation reports the larger error radius; e.g. 12 - 5 = 7 m.
        float accuracyGain = newLocation.getAccuracy() - previousLocation.getAccuracy();
        // With an acceptable loss of 10 m, the 7 m example passes and 11 m would not; a loss equal
        // to the limit still passes.
        boolean isSignificantlyLessAccurate = accuracyGain > state.getAcceptableAccuracyLoss();

        // Outside NAVIGATION the time requirement rises from one second to the minute from
        // Utils.minutesToMillis(1.0); e.g. a 30 s delta qualifies only while navigating.
        if (is1SecNewer
                && !isSignificantlyLessAccurate
                && (state.getStatus() == GuideMeState.Status.NAVIGATION
                || deltaTime >= Utils.minutesToMillis(1.0))) {
            return assessment.setAssessment(true, "Location is newer and not significantly less accurate." +
                    "Time delta: " + TimeUnit.MILLISECONDS.toSeconds(deltaTime) + "s " +
                    " (" + accuracyGain + "m diff)");
        } else {
            return assessment.setAssessment(true, "Location temporarily accepted");
        }
    }

    /**
     * Takes the state from the facade's GPS manager instead of the parcel, so the facade must be
     * available when unparcelling.
     */
    private NewerNotSignificantlyLessAccurateJudge(Parcel in) {
        this.state = GuideMeFacade.getInstance().getGpsManager().getGuideMeState();
    }

    public static final Parcelable.Creator<NewerNotSignificantlyLessAccurateJudge> CREATOR = new Parcelable.Creator<NewerNotSignificantlyLessAccurateJudge>() {
        @Override
        public NewerNotSignificantlyLessAccurateJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public NewerNotSignificantlyLessAccurateJudge[] newArray(int size) {
            return createArray(size);
        }

        public NewerNotSignificantlyLessAccurateJudge createInstance(Parcel in) {
            return new NewerNotSignificantlyLessAccurateJudge(in);
        }

        public NewerNotSignificantlyLessAccurateJudge[] createArray(int size) {
            return new NewerNotSignificantlyLessAccurateJudge[size];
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
