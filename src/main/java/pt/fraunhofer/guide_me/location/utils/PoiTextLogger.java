/*
 * Records location activity for debugging. init enables a KML logger and opens a timestamped text
 * log under external storage. Location, safezone and track events go to a simulation recorder only
 * when one is set and recording. The initialized flag marks a completed init and gates shutdown,
 * which closes the KML output, stops any recording and stops the file writer.
 */
package pt.fraunhofer.guide_me.location.utils;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.logger.KmlLogger;
import pt.fraunhofer.guide_me.location.logger.LogFileWriter;
import pt.fraunhofer.guide_me.location.simulation.TrackRecorder;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class PoiTextLogger {
    private boolean initialized = false;
    private KmlLogger logWriter;
    private LogFileWriter fileLogger;
    private TrackRecorder simulationTracker;
    private static final String LOG_TAG = "c";

    public void init() {
        logWriter = new KmlLogger();
        logWriter.setEnabled(true);
        AppLog.logInfo(LOG_TAG, "## TEXT LOGGER: INIT ##");
        Time now = new Time();
        now.setToNow();
        try {
            // Name is day of month, zero-based month, hour, minute and second, with no zero
            // padding. For example, 14:03:09 on 5 January gives 5_0-14-3-9-poiLogs.txt. Two inits
            // in the same second share a name.
            String fileName = getLogsPersistencePath() + File.separator + now.monthDay + "_" + now.month + "-" + now.hour + "-" + now.minute + "-" + now.second + "-poiLogs.txt";
            fileLogger = new LogFileWriter(fileName);
        } catch (IllegalStateException e) {
            AppLog.logErrorWithTag(LOG_TAG, "failed to getLogsPersistencePath");
            // Returns with initialized still false, so shutdown skips cleanup and callers checking
            // isInitialized treat the logger as off.
            return;
        }
        fileLogger.start();
        initialized = true;
    }

    public void shutdown() {
        if ( initialized ) {
            logWriter.logClose();
            logWriter.setEnabled(false);
            //ensure simulation tracker stop
            flushSimulation();
            fileLogger.stop();
            initialized = false;
        }
    }

    public void flushSimulation() {
        if ( simulationTracker != null ) {
            if ( simulationTracker.isRecording() ) {
                simulationTracker.stop();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void logTrackEvent(final TrackEventPojo event) {
        if (simulationTracker != null && simulationTracker.isRecording()) {
            simulationTracker.onEvent(event);
        }
    }

    public void logLocation(final LocationFhp location) {
        if ( simulationTracker != null && simulationTracker.isRecording() ) {
            simulationTracker.onLocation(location);
        }
    }

    public void logEvent(final Safezone event) {
        if ( simulationTracker != null && simulationTracker.isRecording() ) {
            simulationTracker.onSafeZone(event);
        }
    }

    public void logLocationStatus(final LocationFhp location, final GuideMeState.Status state, final boolean foundCellTower, final String currentProvider) {
        // Requires init to have run, since logWriter is only created there. The same holds for the
        // methods below.
        logWriter.logLocation(location, state, foundCellTower, currentProvider);
    }

    public void logEventDirect(Safezone event){
        logWriter.logSafezone(event);
    }

    public void setLoggerEnabled(boolean enabled){
        logWriter.setWorkerEnabled(enabled);
    }

    public void resetLogger(){
        logWriter.logClose();
    }

    public static String getLogsPersistencePath() {
        boolean writable = false;
        File storageDir = null;
        File rootDir = Environment.getExternalStorageDirectory();
        // Both read and write access to the external storage root are required before the
        // ScLocationLogs folder is used or created.
        if (rootDir.canWrite() && rootDir.canRead()) {
            storageDir = new File(rootDir, "ScLocationLogs");
            if (storageDir.exists() || storageDir.mkdirs()) {
                writable = true;
            }
        }
        if (!writable) {
            // Thrown when storage is unreadable or unwritable, or the folder cannot be made. init
            // catches it.
            throw new IllegalStateException("Dir to store logs could not be created");
        }
        return storageDir.getAbsolutePath();
    }
}
