/*
 * Assesses a new location against the existing one by running a fixed chain of eleven helper
 * judges in the order they were added. The chain stops at the first judge whose message is
 * anything other than "Location temporarily accepted" and returns that judge's verdict. If every
 * judge passes the location on that way, it is discarded as not better. The list order therefore
 * decides which judge gets the final say, so reordering changes results. forceAccept is the only
 * mutable state, and it is pushed into the GpsToNonGpsLocationJudge as its need-fix flag at the
 * start of each assessment.
 */
package pt.fraunhofer.guide_me.location.judges;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.judges.helpers.AccuracyGainJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.BadAccuracyInEmergencyStateJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.DistanceSanityCheckJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.GpsToNonGpsLocationJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.NewLocationNullJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.NewerNotSignificantlyLessAccurateJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.NotOlderJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.NotOlderNotLessAccurateJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.PreviousLocationNullJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.SignificantlyNewerLocationJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.UnreliableLocationJudge;

/**
 * Implementation of {@link ILocationJudge} that is composed of other
 * judges, which apply specific evaluations to the provided locations.
 *
 * @see pt.fraunhofer.guide_me.location.judges.helpers
 */
public class LocationJudge implements ILocationJudge {

    public static final Parcelable.Creator<LocationJudge> CREATOR = new Parcelable.Creator<LocationJudge>() {
        @Override
        public LocationJudge createFromParcel(Parcel source) {
            return new LocationJudge(source);
        }

        @Override
        public LocationJudge[] newArray(int size) {
            return new LocationJudge[size];
        }
    };

    /**
     * Kept as a field as well as in the list, so assess can set its need-fix flag before the chain
     * runs.
     */
    private final GpsToNonGpsLocationJudge gpsToNonGpsJudge;

    private final List<ILocationJudge> judges;

    /**
     * Read only in assess, so a change takes effect on the next assessment.
     */
    private boolean forceAccept;

    /**
     * The same state object is shared by the emergency-accuracy judge and the
     * newer-not-less-accurate judge.
     */
    public LocationJudge(GuideMeState state) {
        forceAccept = false;
        gpsToNonGpsJudge = new GpsToNonGpsLocationJudge();
        judges = new ArrayList<ILocationJudge>();
        judges.add(new NewLocationNullJudge());
        judges.add(new UnreliableLocationJudge());
        judges.add(new PreviousLocationNullJudge());
        judges.add(new BadAccuracyInEmergencyStateJudge(state));
        judges.add(new SignificantlyNewerLocationJudge());
        judges.add(new DistanceSanityCheckJudge());
        judges.add(new AccuracyGainJudge());
        judges.add(gpsToNonGpsJudge);
        judges.add(new NewerNotSignificantlyLessAccurateJudge(state));
        judges.add(new NotOlderNotLessAccurateJudge());
        judges.add(new NotOlderJudge());
    }

    private LocationJudge(Parcel in) {
        forceAccept = false;
        gpsToNonGpsJudge = new GpsToNonGpsLocationJudge();
        judges = new ArrayList<ILocationJudge>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * @param forceAccept Passed on to the {@link GpsToNonGpsLocationJudge}
     *                    on each assessment.
     */
    public void setForceAccept(boolean forceAccept) {
        this.forceAccept = forceAccept;
    }

    /**
     * @param existing Existing location against which the new location is evaluated
     * @param newLocation   New location to be assessed
     * @return The {@link LocAssessment} with the information whether the new
     * location is accepted or not.
     */
    @Override
    public LocAssessment assess(LocationFhp existing, LocationFhp newLocation) {
        LocAssessment assessment = new LocAssessment();
        // Must run before the loop so that the GpsToNonGps judge, eighth in the chain, sees the
        // current forceAccept value.
        gpsToNonGpsJudge.setNeedFix(forceAccept);
        for (ILocationJudge judge : judges) {
            assessment = judge.assess(existing, newLocation);
            // Only this exact message string lets the chain continue. Any other message, whether
            // it accepts or rejects, ends the loop with that judge's result.
            if (assessment.getMessage().equals("Location temporarily accepted"))
                continue;
            else
                return assessment;
        }
        // Reached only when every judge returned the continue message; for example, if all eleven
        // pass it on, the last judge's assessment is overwritten with this rejection. With an
        // empty chain, the LocAssessment created at the top is used instead.
        return assessment.setAssessment(false, "Default discard: location just isn't better.");
    }
}
