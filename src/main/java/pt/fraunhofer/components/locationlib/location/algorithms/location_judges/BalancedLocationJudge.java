package pt.fraunhofer.components.locationlib.location.algorithms.location_judges;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.requester.RequesterConstants;
import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Defaults apply when built with no arguments. The parcel holds minTimeDelta (long), then
 * minAccuracyDelta (int).
 */
public class BalancedLocationJudge implements ILocationJudge {

    public static final Parcelable.Creator<BalancedLocationJudge> CREATOR = new Parcelable.Creator<BalancedLocationJudge>() {
        @Override
        public BalancedLocationJudge createFromParcel(Parcel source) {
            // The read order must match writeToParcel: the long first, then the int.
            return new BalancedLocationJudge(source.readLong(), source.readInt());
        }

        @Override
        public BalancedLocationJudge[] newArray(int size) {
            return new BalancedLocationJudge[size];
        }
    };
    long minTimeDelta = RequesterConstants.MEDIUM_TIMEOUT;
    /**
     * An accuracy difference above this counts as significantly less accurate. The messages report
     * it in meters.
     */
    int minAccuracyDelta = 80;


    public BalancedLocationJudge() {
    }

    public BalancedLocationJudge(long minTimeDelta, int minAccuracyDelta) {
        this.minTimeDelta = minTimeDelta;
        this.minAccuracyDelta = minAccuracyDelta;
    }

    /**
     * Assesses a new location against the current best one, based on the time
     * difference, the accuracy difference and whether either location came from
     * the passive provider.
     *
     * @param newLocation
     * @param currentBestLocation
     * @param minTimeDelta
     * @param minAccuracyDelta
     * @return the assessment, telling whether the new location is better and why
     */
    private LocAssessment assessLocation(LocationFhp newLocation, LocationFhp currentBestLocation,
                                         long minTimeDelta, int minAccuracyDelta) {
        // Each call returns a new LocAssessment.
        LocAssessment assessment = new LocAssessment();

        if (newLocation == null)
            return assessment.setAssessment(false, "A null location isn't better than anything.");


        // This check comes before the null-previous check. Such a location is rejected even when
        // there is no current location.
        if (!newLocation.isNmeaValid() && newLocation.getAccuracy() > 1)
            return assessment.setAssessment(false, "GPS location is unreliable (high HDOP)");


        // A new location is always better than no location at all
        if (currentBestLocation == null) {
            return assessment.setAssessment(true, "No previous location was available. A location is always better than no location at all.");
        }

        // When the current location is not better than the new one, the new one is accepted and no
        // time or accuracy checks run.
        if (!currentBestLocation.isBetterThan(newLocation))
            return assessment.setAssessment(true, "Previous location can no longer be true, given the info provided by this new, more up-to-date, location.");


        // Check whether the new location fix is newer or older
        final long timeDelta = newLocation.utcDiffMs(currentBestLocation);
        // Both comparisons are strict. With minTimeDelta T, a timeDelta of exactly T or -T is
        // neither significantly newer nor significantly older, and falls through to the accuracy
        // checks.
        final boolean isSignificantlyNewer = (timeDelta > minTimeDelta);
        final boolean isSignificantlyOlder = (timeDelta < -minTimeDelta);

        if (isSignificantlyNewer) {
            // Newer by more than minTimeDelta: the new location is accepted
            return assessment.setAssessment(true, "Location is significantly newer. By ~" + TimeConverter.millisToMinutes(timeDelta) + " minutes");
        } else if (isSignificantlyOlder) {
            // Older by more than minTimeDelta: the new location is rejected
            return assessment.setAssessment(false, "Location is significantly older than current. By ~" + Math.abs(TimeConverter.millisToMinutes(timeDelta)) + " minutes");
        }

        // Check whether the new location is older (or equal) or newer than the current location
        boolean isSlightlyOlder = newLocation.isOlderByOverASecond(currentBestLocation);
        boolean isSlightlyNewer = currentBestLocation.isOlderByOverASecond(newLocation);
        // From here, |timeDelta| is at most minTimeDelta.
        boolean isSlightlyNewerOrEqualTo = newLocation.isNotOlderThan(currentBestLocation);

        float accuracyDelta = newLocation.accuracyDiff(currentBestLocation);
        boolean isLessAccurate = newLocation.isLessAccurateThan(currentBestLocation);
        boolean isMoreAccurate = newLocation.isMoreAccurateThan(currentBestLocation);
        // Math.abs ignores the sign of the difference. With minAccuracyDelta 80, a difference of
        // 90 or -90 is significant.
        boolean isSignificantlyLessAccurate = Math.abs(accuracyDelta) > minAccuracyDelta;

        // A more accurate location wins regardless of the time difference within the window.
        if (isMoreAccurate)
            return assessment.setAssessment(true, "Location is more accurate. By " + accuracyDelta + " meters");


        if (isSlightlyNewer && !isLessAccurate)
            return assessment.setAssessment(true, "Location is newer and not less accurate. By " + TimeConverter.millisToSeconds(timeDelta) + " seconds");

        // The location must also be at least TIME_THRESHOLD newer. A less accurate location only
        // 10 s newer falls through to the later checks.
        if (isSlightlyNewer && !isSignificantlyLessAccurate && timeDelta >= TIME_THRESHOLD)
            return assessment.setAssessment(true, "Location is newer and not significantly less accurate. Newer by " + TimeConverter.millisToSeconds(timeDelta)
                    + " seconds and less accurate by " + accuracyDelta + " meters");


        if (isSlightlyNewerOrEqualTo && !isLessAccurate) {

            // Only when neither location is passive can a strictly newer fix with no accuracy loss
            // be accepted here.
            if (!newLocation.isPassive() && !currentBestLocation.isPassive()) {
                // neither location came from the passive provider
                if (newLocation.isNewerThan(currentBestLocation))
                    return assessment.setAssessment(true, "Similar Location but slightly newer and not less accurate.");

                return assessment.setAssessment(false, "Duplicate location: isn't better than current in anything.");
            }

            // locations from the passive provider are expected to be duplicates
            return assessment.setAssessment(false, "Duplicate location (normal situation caused by using the passive provider).");
        }
        return assessment.setAssessment(false, "New location isn't better than current in anything.");
    }

    /**
     * 15 seconds expressed in milliseconds, so it compares directly with timeDelta.
     */
    private static final long TIME_THRESHOLD = TimeConverter.secondsToMillis(15);


    /**
     * Assesses the new location using this judge's time and accuracy thresholds.
     *
     * @param newLocation
     * @param currentBestLocation
     * @return the assessment, telling whether the new location is better and why
     */
    @Override
    public synchronized LocAssessment assess(LocationFhp newLocation, LocationFhp currentBestLocation) {

        // Synchronized so the thresholds are read consistently for the whole assessment.
        return assessLocation(newLocation, currentBestLocation, minTimeDelta, minAccuracyDelta);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.minTimeDelta);
        dest.writeInt(this.minAccuracyDelta);
    }

}
