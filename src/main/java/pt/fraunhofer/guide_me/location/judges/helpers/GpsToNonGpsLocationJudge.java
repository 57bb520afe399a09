/*
 * Guards the switch from a GPS fix to a location from any other provider, passing every other
 * provider combination as temporarily accepted. On such a switch, while needFix is set, a location
 * farther from the previous GPS fix than its own accuracy radius is accepted at once; otherwise
 * isPlausibleTravel decides by implied speed. needFix starts true and changes only through
 * setNeedFix; it is not parcelled, so an unparcelled instance starts with true again.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.util.GeoUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GpsToNonGpsLocationJudge implements ILocationJudge {
    private static final String TAG = GpsToNonGpsLocationJudge.class.getSimpleName();
    /**
     * Per-instance mutable flag; callers change it with setNeedFix between assessments.
     */
    private boolean needFix = true;

    @Override
    public LocAssessment assess(LocationFhp newLocation, LocationFhp previousLocation) {
        LocAssessment assessment = new LocAssessment();
        // Only previous-GPS to new-non-GPS enters the check; GPS to GPS, non-GPS to GPS and
        // non-GPS to non-GPS fall through to acceptance.
        if (previousLocation.getProvider().equals(LocationManager.GPS_PROVIDER)
                && !newLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {

            if (needFix) {

                // a valid fix is approximated with distanceTo > accuracy
                float distance = newLocation.distanceTo(previousLocation);
                // Strictly greater; a distance within the accuracy radius does not reject here but
                // falls through to the speed check.
                if (distance > newLocation.getAccuracy())
                    return assessment.setAssessment(true, "(GPS -> Non-GPS): Needed a fix and this location seems valid compared to the last GPS location.");
            }

            if (isPlausibleTravel(newLocation, previousLocation)) {

                return assessment.setAssessment(true, "(GPS -> Non-GPS) Distance from the last GPS location is acceptable");
            } else {
                return assessment.setAssessment(false, "(GPS -> Non-GPS) Discarded because this distance is unlikely to be covered in the time interval.");
            }
        }

        //otherwise, validate as acceptable
        return assessment.setAssessment(true, "Location temporarily accepted");
    }

    /**
     * Fails when the straight-line haversine distance needs more than 7 m per elapsed whole
     * second.
     */
    private boolean isPlausibleTravel(Location currentLocation, Location previousLocation) {
        long timeInterval = currentLocation.getTime() - previousLocation.getTime();
        // Truncates toward zero, so 9.9 s counts as 9 s. Under one second the limit is 0 m, and a
        // new location timestamped before the previous one gives a negative limit, which any
        // distance exceeds.
        int timeIntervalSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeInterval);

        // discard the location if covering the distance needs more than 7 m/s
        double distance = GeoUtils.haversineDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                previousLocation.getLatitude(), previousLocation.getLongitude());
        // Example: 10 s apart allows 70 m, so 80 m is discarded and 60 m passes.
        if (distance > 7.0 * timeIntervalSeconds) {
            AppLog.logVerbose(TAG, "> location discarded due to being unlikely to travel such a distance in the elapsed period of time!");
            return false;
        }

        return true;
    }

    /**
     * Stores the argument directly as needFix; passing true re-enables the early acceptance path
     * above.
     */
    public void setNeedFix(boolean hasFix) {
        this.needFix = hasFix;
    }


    public GpsToNonGpsLocationJudge() {

    }

    private GpsToNonGpsLocationJudge(Parcel in) {

    }

    public static final Parcelable.Creator<GpsToNonGpsLocationJudge> CREATOR = new Parcelable.Creator<GpsToNonGpsLocationJudge>() {
        @Override
        public GpsToNonGpsLocationJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public GpsToNonGpsLocationJudge[] newArray(int size) {
            return createArray(size);
        }

        public GpsToNonGpsLocationJudge createInstance(Parcel in) {
            return new GpsToNonGpsLocationJudge(in);
        }

        public GpsToNonGpsLocationJudge[] createArray(int size) {
            return new GpsToNonGpsLocationJudge[size];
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
