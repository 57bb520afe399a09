/*
 * Records a simulated track through abstract hooks: onLocation, onSafeZone and onEvent forward
 * their input to recordLocation, recordSafeZone and recordEvent. stop() clears the recording flag,
 * exports the track under trackName, and then closes storage. Of the three callbacks, only
 * onSafeZone checks the flag, so it drops zones once stop() has run.
 */
package pt.fraunhofer.guide_me.location.simulation;

import java.io.File;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;

public abstract class SimulationBase {

    private boolean recording = true;

    String trackName;

    /**
     * Export comes before closeStorage because a subclass may still read its storage while it
     * exports.
     */
    public void stop() {
        recording = false;
        saveTrack();
        closeStorage();
    }

    public void onLocation(LocationFhp location) {
        recordLocation(location);
    }

    public void onSafeZone(Safezone zone) {
        if (!recording) return;
        recordSafeZone(zone);
    }

    public void onEvent(TrackEventPojo tevent) {
        recordEvent(tevent);
    }

    private void saveTrack() {
        exportTrack(trackName);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The directory is a "Tracks" folder under the path that GpsManager reports.
     */
    String getTracksDir() {
        return GpsManager.getExternalFilesPath() + File.separator + "Tracks";
    }

    abstract protected void recordLocation(LocationFhp location);

    abstract protected void recordSafeZone(Safezone zone);

    abstract protected void recordEvent(TrackEventPojo event);

    abstract protected String exportTrack(String trackName);

    abstract protected void closeStorage();
}
