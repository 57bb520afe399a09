/*
 * Rejects a GPS-provider location with accuracy above 1 when isNmeaValid returns false; every
 * other location is accepted with the generic reason. The current location argument is not used.
 * It keeps no state, so its Parcelable support writes and reads nothing.
 */
package pt.fraunhofer.guide_me.location.judges.helpers;

import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class UnreliableLocationJudge implements ILocationJudge {

    @Override
    public LocAssessment assess(LocationFhp location, LocationFhp current) {

        LocAssessment assessment = new LocAssessment();

        // Non-GPS locations and GPS locations at or below 1 m accuracy skip the NMEA check
        // entirely.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getAccuracy() > 1) {
            // A NullPointerException from isNmeaValid is printed and swallowed, and control falls
            // through to acceptance.
            try {
                if (!location.isNmeaValid())
                    return assessment.setAssessment(false, "GPS location is unreliable (HDOP).");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return assessment.setAssessment(true, "Location temporarily accepted");
    }

    public UnreliableLocationJudge() {

    }

    private UnreliableLocationJudge(Parcel in) {

    }

    /**
     * Recreates instances with the no-op Parcel constructor.
     */
    public static final Parcelable.Creator<UnreliableLocationJudge> CREATOR = new Parcelable.Creator<UnreliableLocationJudge>() {
        @Override
        public UnreliableLocationJudge createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public UnreliableLocationJudge[] newArray(int size) {
            return createArray(size);
        }

        public UnreliableLocationJudge createInstance(Parcel in) {
            return new UnreliableLocationJudge(in);
        }

        public UnreliableLocationJudge[] createArray(int size) {
            return new UnreliableLocationJudge[size];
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
