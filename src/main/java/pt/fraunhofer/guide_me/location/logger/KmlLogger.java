/*
 * Collects location fixes, safezone changes and close requests from callers, wraps each in a
 * KmlLogEntry and hands it to one KmlWriterThread through an unbounded queue that the thread
 * drains. Entries are accepted only while logging is enabled. The first enable starts the writer
 * through the main looper; a disable queues a close entry and interrupts the thread. Fixes from
 * the GPS provider get NMEA details and their age added to the notes before queuing.
 */
package pt.fraunhofer.guide_me.location.logger;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pt.fraunhofer.components.locationlib.location.nmea.NmeaFix;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Utility class to log location data and {@link pt.fraunhofer.guide_me.location.Safezone} changes onto a .kml file
 * automatically saved to disk.
 * <p/>
 * See {@link pt.fraunhofer.guide_me.location.utils.PoiTextLogger#getLogsPersistencePath()}
 */
public class KmlLogger {

    //  ==============================================================================================
    //  Constants
    //  ==============================================================================================
    private final static String TAG = KmlLogger.class.getSimpleName();

    /**
     * Matches the suffix case-insensitively, with English rules so the result does not depend on
     * the device locale; both "log3.kml" and "LOG3.KML" pass. The writer thread uses it to list
     * existing log files.
     */
    public static final FilenameFilter KML_FILTER = new FilenameFilter() {
        public boolean accept(final File dir, final String name) {
            return name.toLowerCase(Locale.ENGLISH).endsWith(".kml");
        }
    };

    //  ==============================================================================================
    //  Attributes (private)
    //  ==============================================================================================
    private boolean enabled = false;

    /**
     * Reused by every logLocation call to stamp entries with the time they are queued, not the
     * time of the fix.
     */
    private final Time time = new Time();
    /**
     * Bound to the main looper, so the writer thread is always created and started on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until startWorkerTask has run; once set, later enables only log the current
     * safezone.
     */
    private KmlWriterThread worker;
    private final GpsManager stateSource;
    /**
     * Producer side of the queue shared with the writer thread, which blocks on take(); being
     * unbounded, add() never fails for lack of room.
     */
    private final BlockingQueue<KmlLogEntry> entryQueue;

    //  ==============================================================================================
    //  Constructor(s)
    //  ==============================================================================================
    public KmlLogger() {
        // Requires the facade to already provide its GpsManager; the writer thread later reads the
        // current safezone and status from it.
        stateSource = GuideMeFacade.getInstance().getGpsManager();
        entryQueue = new LinkedBlockingQueue<>();
    }

    //  ==============================================================================================
    //  Methods (private)
    //  ==============================================================================================
    private void ensureWorker() {
        // On a later enable, the worker already exists, so the current safezone is queued again;
        // enabled is already true here, so enqueue accepts it.
        if (worker == null) {
            AppLog.logInfo(TAG, "== KML WORKER THREAD INIT == ");
            // Start is asynchronous: entries queued before the thread exists wait in the queue and
            // are written once it runs.
            handler.post(startWorkerTask);
        } else {
            final Safezone safezone = stateSource.getGuideMeState().getSafeZone();
            if (safezone != null) logSafezone(safezone);
        }
    }

    private final Runnable startWorkerTask = new Runnable() {
        @Override
        public void run() {
            // Guards against a second posted task creating a second writer.
            if (worker == null) {
                try {
                    worker = new KmlWriterThread(entryQueue);
                    worker.start();
                } catch (IllegalStateException e) {
                    // If constructing or starting the writer throws IllegalStateException, the
                    // attempt is retried 5 s later on the main looper until it succeeds.
                    handler.postDelayed(startWorkerTask, 5000);
                }
            }
        }
    };

    //  ==============================================================================================
    //  Methods (public)
    //  ==============================================================================================
    public void logClose() {
        // Closes the current file; the writer opens a new numbered file when the next non-close
        // entry arrives.
        enqueue(new KmlLogEntry());
    }

    public void logLocation(final LocationFhp location,
                            final GuideMeState.Status status,
                            final boolean isDiscarded,
                            String notes) {
        time.setToNow();

        // location and its provider must be non-null; a null here throws before the try.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            try {
                String hdop = "-";
                long hdopTime = -1;

                final NmeaFix nmeaFix = location.getNmea();
                if (location.hasNmea()) {
                    hdop = nmeaFix.toString();
                    hdopTime = nmeaFix.getTimestamp();
                }
                // The age is the fix time minus the NMEA timestamp: a fix at 10000 ms with NMEA
                // data stamped 9200 ms reports 800ms ago. Without NMEA data the text stays "-" and
                // the stamp -1 is used.
                hdop += "\n Hdop updated "  + (location.getTime() - hdopTime) +"ms ago";

                // notes are changed only by this last step, so a NullPointerException anywhere
                // above leaves them as passed in.
                notes += ";\n" + hdop;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        enqueue(new KmlLogEntry(location, time.toMillis(false), status, isDiscarded, notes));
    }

    public void logSafezone(final Safezone safezone) {
        enqueue(new KmlLogEntry(safezone));
    }

    /**
     * Entries are silently dropped while logging is disabled.
     */
    private void enqueue(KmlLogEntry entry) {
        try {
            if (enabled) {
                entryQueue.add(entry);
            }
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, e.getMessage());
        }
    }

    public void setEnabled(boolean enabled) {
        boolean previousEnabled = this.enabled;
        this.enabled = enabled;

        // Only real transitions act; calling with the current value does nothing.
        if (previousEnabled && !enabled) {
            AppLog.logVerbose(TAG, "Location logging: disabled");
            // Added straight to the queue because enabled is already false and enqueue would drop
            // it.
            entryQueue.add(new KmlLogEntry());
            // Interrupting ends the writer's loop, which closes the current file in its finally
            // block.
            if (worker != null) worker.interrupt();
        } else if (!previousEnabled && enabled) {
            AppLog.logVerbose(TAG, "Location logging: enabled");
            ensureWorker();
        }
    }

    /**
     * Has no effect before the writer thread exists; the flag it sets is static in
     * KmlWriterThread.
     */
    public void setWorkerEnabled(boolean enabled) {
        if (worker != null) worker.setEnabled(enabled);
    }
}
