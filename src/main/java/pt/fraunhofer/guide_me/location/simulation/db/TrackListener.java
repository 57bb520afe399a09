/*
 * Callbacks that deliver track ids, one when a track starts and one when the current track
 * changes.
 */
package pt.fraunhofer.guide_me.location.simulation.db;

public interface TrackListener {
    public void onTrackStarted(long trackId);

    public void onTrackChanged(long trackId);
}
