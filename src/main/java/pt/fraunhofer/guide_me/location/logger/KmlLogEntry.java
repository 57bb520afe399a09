/*
 * Holds one queued command for the KML writer thread: a location fix with its status, discard flag
 * and notes, a safezone to mark, or a bare request to close the current file. The constructor
 * chosen fixes logType, and the writer reads only the fields that type sets.
 */
package pt.fraunhofer.guide_me.location.logger;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GuideMeState;

public class KmlLogEntry {
    private LocationFhp location;
    private Safezone safezone;
    private GuideMeState.Status status;
    private boolean discarded;
    private long timeMillis; // time as a long value in milliseconds, returned in UTC.
    private String notes = "";

    /**
     * Package-visible so the writer thread can switch on it directly; fields the chosen type does
     * not set stay null, false or zero.
     */
    final LogType logType;

    public enum LogType {SAFEZONE, LOCATION, CLOSE}

    /**
     * Notes are stored as given and may be null; the writer checks for null or empty before adding
     * them to a placemark.
     */
    public KmlLogEntry(final LocationFhp location, final long timeMillis,
                       final GuideMeState.Status status, boolean discarded, String notes) {
        logType = LogType.LOCATION;

        this.location = location;
        this.safezone = null;
        this.timeMillis = timeMillis;
        this.status = status;
        this.discarded = discarded;

        this.notes = notes;
    }

    public KmlLogEntry(final Safezone safezone) {
        logType = LogType.SAFEZONE;

        this.location = null;
        this.safezone = safezone;
        this.status = null;
        this.discarded = false;
    }

    /**
     * A close entry carries no data: its time is zero and its notes are empty.
     */
    public KmlLogEntry() {
        logType = LogType.CLOSE;
    }

    //<editor-fold desc="Getters">
    public String getNotes() {
        return notes;
    }

    public LocationFhp getLocation() {
        return location;
    }

    public Safezone getSafezone() {
        return safezone;
    }

    public GuideMeState.Status getStatus() {
        return status;
    }

    public boolean isDiscarded() {
        return discarded;
    }
    //</editor-fold>

    @SuppressLint("SimpleDateFormat")
    public String formatTime() {
        // Uses the device's default time zone and prints no year, giving 14 characters of
        // day/month hour:minute:second; a new formatter is built per call, so no SimpleDateFormat
        // instance is shared.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
        return sdf.format(new Date(timeMillis));
    }
}
