package pt.fraunhofer.components.locationlib.location.geofences;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

/**
 * State of check in/out for a Geofence
 */
public class CheckInState {

    static final String TAG = "a";

    /**
     * Starts checked out, with time 0 and no location.
     */
    boolean checkedIn = false;

    LocationFhp location;

    long checkInTime = 0;

    public CheckInState(){}

    /**
     * This constructor leaves location null, even when checkedIn is true.
     */
    public CheckInState(boolean checkedIn, long checkInTime) {
        this.checkedIn = checkedIn;
        this.checkInTime = checkInTime;
    }

    /**
     * Sets it as checked in if it was not already
     *
     * @param location
     *            the location of the check in
     * @return true if checked in successfully, false if already checked in
     */
    public boolean checkIn(LocationFhp location) {
        // A repeated check-in is rejected, so the first location and time are kept.
        if (this.checkedIn) {
            return false;
        }
        this.checkedIn = true;
        this.location = location;
        // Wall-clock time, unlike the elapsedRealtime timestamps in GeofenceState. Both checkIn
        // and checkOut overwrite it.
        this.checkInTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Sets it as checked out if it was not already
     *
     * @param location
     *            the location of the check out
     * @return true if checked out successfully, false if already checked out
     */
    public boolean checkOut(LocationFhp location) {
        if (!this.checkedIn) {
            return false;
        }
        this.checkedIn = false;
        this.location = location;
        this.checkInTime = System.currentTimeMillis();
        return true;
    }

    /**
     * @return whether is checked in or not
     */
    public boolean isCheckedIn() {
        return this.checkedIn;
    }

    /**
     * @return the location
     */
    public LocationFhp getLocation() {
        return this.location;
    }

    /**
     * @return the last check in time (either check in or check out)
     */
    public long getCheckInTime() {
        return this.checkInTime;
    }



    @Override
    public String toString() {
        // Only the flag is shown.
        String str = "Checked in? " + (this.checkedIn ? "Y" : "N");

        return str;
    }
}
