/*
 * Rejects a location whose accuracy value exceeds 3500 m unless the shared GuideMeState reports
 * OFF_LIMITS or NEED_FIX, in which case any accuracy passes. The state object is held by reference
 * and read on every assess call, so status changes made elsewhere affect later judgements. Nothing
 * is written to a parcel; on unparcelling, the state is fetched again from the GuideMeFacade
 * singleton's GPS manager.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GuideMeState;

public class BadAccuracyInEmergencyStateJudge implements ILocationJudge {
    /**
     * Set by the public constructor or looked up from the facade on unparcelling.
     */
    private GuideMeState state;

    public BadAccuracyInEmergencyStateJudge(GuideMeState state) {
        this.state = state;
    }

    @Override
    public LocAssessment assess(LocationFhp location, LocationFhp current) {

        LocAssessment assessment = new LocAssessment();

        // Example: status NAVIGATION with accuracy 4000 is rejected; the same accuracy under
        // NEED_FIX is accepted; exactly 3500 is accepted since the comparison is strict.
        if (state.getStatus() != GuideMeState.Status.OFF_LIMITS
                && state.getStatus() != GuideMeState.Status.NEED_FIX
                && location.getAccuracy() > 3500.0F)
            return assessment.setAssessment(false, "Accuracy is worse than MAX_ACCURACY_ERROR (3500m)");
        else
            return assessment.setAssessment(true, "Location temporarily accepted");
    }

    /**
     * Reads nothing from the parcel, matching the empty writeToParcel, so the facade and its GPS
     * manager must be available when unparcelling happens.
     */
    private BadAccuracyInEmergencyStateJudge(Parcel in) {
        this.state = GuideMeFacade.getInstance().getGpsManager().getGuideMeState();
    }

    /**
     * Each creator method delegates to a helper that calls the private Parcel constructor or
     * allocates an array of the requested size.
     */
    public static final Parcelable.Creator<BadAccuracyInEmergencyStateJudge> CREATOR =
            new Parcelable.Creator<BadAccuracyInEmergencyStateJudge>() {
                @Override
                public BadAccuracyInEmergencyStateJudge createFromParcel(Parcel source) {
                    return createInstance(source);
                }

                @Override
                public BadAccuracyInEmergencyStateJudge[] newArray(int size) {
                    return createArray(size);
                }

                public BadAccuracyInEmergencyStateJudge createInstance(Parcel in) {
                    return new BadAccuracyInEmergencyStateJudge(in);
                }

                public BadAccuracyInEmergencyStateJudge[] createArray(int size) {
                    return new BadAccuracyInEmergencyStateJudge[size];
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
