/*
 * Runs on its own thread, taking KmlLogEntry objects from the queue it shares with KmlLogger and
 * writing them to a KML file through a RandomAccessFile. A new file gets a header with every pin
 * style and the current safezone; each location becomes a numbered placemark plus, when the
 * position changed, a two-point path placemark; safezone changes get a house placemark; a close
 * entry writes the footer. Fixes near the previous pin with the same status are merged into it by
 * patching its time in place. After more than 2000 pins the file is closed and the next entry
 * starts a new one, keeping at most 30 files.
 */
package pt.fraunhofer.guide_me.location.logger;

import android.location.Location;
import android.os.Environment;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

class KmlWriterThread extends Thread {
    private static final String TAG = KmlWriterThread.class.getSimpleName();

    /**
     * Null between a successful close and the next reset, or when opening failed; every write goes
     * through this handle.
     */
    private RandomAccessFile kmlFile;

    /**
     * Set only by a successful closeFile; the next non-close entry then opens a new file through
     * reset().
     */
    private boolean closed;
    /**
     * Coordinates of the last accepted, non-discarded pin; both zero means no pin yet and forces a
     * new placemark.
     */
    private double lastLatitude = 0, lastLongitude = 0;
    /**
     * Start point of the next path segment, set by writePath; isNearLastLocation compares its
     * provider and accuracy.
     */
    private Location lastLocation;
    /**
     * Status of the last accepted pin; a different status forces a new placemark. reset() sets
     * NOT_LISTENING.
     */
    private GuideMeState.Status lastStatus;
    /**
     * While true the next fix gets its own placemark; it is also set after a discarded pin.
     */
    private boolean lastWasSafezone = false;

    /**
     * Last safezone written to this file; markSafezone skips a zone isSameZone reports equal to
     * it.
     */
    private Safezone currentSafezone;

    private final BlockingQueue<KmlLogEntry> entryQueue;

    /**
     * Numbers the placemarks of the current file and names them; exceeding 2000 closes the file.
     */
    private int pinCount;

    /**
     * File offset just after the time text of the latest location placemark, where a merged fix
     * writes " to <time>".
     */
    private long placemarkPosition;

    private GpsManager stateSource = GuideMeFacade.getInstance().getGpsManager();

    /**
     * Static, so shared by every instance; when false, most writes return at once and run() stops
     * taking entries unless a file is still open.
     */
    private static boolean enabled = true;

    /**
     * reset() opens a new log file right away, on the thread that constructs this object.
     */
    KmlWriterThread(BlockingQueue<KmlLogEntry> entryQueue) {
        this.entryQueue = entryQueue;
        stateSource = GuideMeFacade.getInstance().getGpsManager();
        reset();
    }

    /**
     * The first call only records the point. Each later call with different coordinates writes a
     * "path" placemark whose LineString runs from the recorded point to loc, then loc becomes the
     * next start; fixes A then B give one line A to B.
     */
    private void writePath(Location loc) {
        if (!enabled) return;

        if (lastLocation == null) {
            lastLocation = loc;
            return;
        }

        // Identical coordinates write nothing and keep the old start point.
        if (lastLocation.getLatitude() != loc.getLatitude() || lastLocation.getLongitude() != loc.getLongitude()) {
            try {
				kmlFile.writeBytes("    <Placemark>\n");
				kmlFile.writeBytes("      <name>");
				kmlFile.writeBytes("path");
				kmlFile.writeBytes("</name>\n");
				kmlFile.writeBytes("      <LineString>\n");
				kmlFile.writeBytes("        <tesselate>1</tesselate>\n");
				kmlFile.writeBytes("        <coordinates>");
				// KML coordinates are comma-separated longitude,latitude, so a comma used as
				// decimal separator by the locale is turned into a dot.
				kmlFile.writeBytes(Location.convert(lastLocation.getLongitude(), Location.FORMAT_DEGREES).replace(',', '.'));
				kmlFile.writeBytes(",");
				kmlFile.writeBytes(Location.convert(lastLocation.getLatitude(), Location.FORMAT_DEGREES).replace(',', '.') + "\n");
				kmlFile.writeBytes("          " + Location.convert(loc.getLongitude(), Location.FORMAT_DEGREES).replace(',', '.'));
				kmlFile.writeBytes(",");
				kmlFile.writeBytes(Location.convert(loc.getLatitude(), Location.FORMAT_DEGREES).replace(',', '.'));
				lastLocation = loc;
				kmlFile.writeBytes("</coordinates>\n");
				kmlFile.writeBytes("      </LineString>\n");
				kmlFile.writeBytes("    </Placemark>\n");
            } catch (Exception e) {
                AppLog.logErrorWithTag(TAG, "buildPath -> SDCard access: " + e.getMessage());
                e.printStackTrace();
                // Write errors turn logging off only when external storage is not mounted;
                // otherwise they are logged and the next entry tries again.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    setEnabled(false);
            }
        }
    }

    /**
     * Writes the footer, then closes. closed is set only on success, so a later CLOSE entry tries
     * again. When disabled it closes without writing a footer.
     */
    private void closeFile() {
        if (kmlFile == null)
            return;
        try {
            writeKmlFooter();
            kmlFile.close();
            kmlFile = null;
            closed = true;
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "close -> error: " + e.getMessage());
            e.printStackTrace();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                setEnabled(false);
        }
    }

    /**
     * Closes the Document and kml elements that writeKmlHeader opened; its own errors are caught,
     * so closeFile still closes the file.
     */
    private void writeKmlFooter() {
        if (!enabled) return;
        try {
            kmlFile.writeBytes("  </Document>\n");
            kmlFile.writeBytes("</kml>\n");
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "closeKml -> SDCard access: " + e.getMessage());
            e.printStackTrace();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                setEnabled(false);
        }
    }

    /**
     * Maps a style id to its icon address; any id not listed, such as pinDiscarded, gets the
     * fallback icon.
     */
    private String getIconUrl(String style) {
        switch (style) {
            case "pinHouse":
                return "http://maps.google.com/mapfiles/kml/shapes/ranger_station_maps.png";
            case "pinHome":
                return "http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png";
            case "pinWalking":
                return "http://maps.google.com/mapfiles/kml/pushpin/grn-pushpin.png";
            case "pinNearBorder":
                return "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png";
            case "pinOffLimits":
                return "http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png";
            case "pinDefault":
                return "http://maps.google.com/mapfiles/kml/pushpin/wht-pushpin.png";
            case "pinDefaultNetwork":
                return "http://maps.google.com/mapfiles/kml/paddle/wht-blank.png";
            case "pinHomeNetwork":
                return "http://maps.google.com/mapfiles/kml/paddle/blu-blank.png";
            case "pinWalkingNetwork":
                return "http://maps.google.com/mapfiles/kml/paddle/grn-blank.png";
            case "pinNearBorderNetwork":
                return "http://maps.google.com/mapfiles/kml/paddle/ylw-blank.png";
            case "pinOffLimitsNetwork":
                return "http://maps.google.com/mapfiles/kml/paddle/red-blank.png";
            default:
                // an img of a black x
                return "http://upload.wikimedia.org/wikipedia/commons/a/ab/Black_x.png";
        }
    }

    /**
     * A discarded fix overrides everything; otherwise provider "gps" selects the pushpin styles
     * and any other provider the Network variants, then status picks the colour. A network fix
     * with NEAR_BORDER gives pinNearBorderNetwork.
     */
    private String getPinStyle(final GuideMeState.Status status, final String provider,
                               final boolean isDiscarded) {
        if (isDiscarded) return "pinDiscarded";
        if (provider.equals("gps")) {
            switch (status) {
                case AT_HOME:
                    return "pinHome";
                case AWAY_FROM_BORDER:
                    return "pinWalking";
                case NEAR_BORDER:
                    return "pinNearBorder";
                case OFF_LIMITS:
                    return "pinOffLimits";
                default:
                    return "pinDefault";
            }
        } else {
            switch (status) {
                case AT_HOME:
                    return "pinHomeNetwork";
                case AWAY_FROM_BORDER:
                    return "pinWalkingNetwork";
                case NEAR_BORDER:
                    return "pinNearBorderNetwork";
                case OFF_LIMITS:
                    return "pinOffLimitsNetwork";
                default:
                    return "pinDefaultNetwork";
            }
        }
    }

    private void processEntry(final KmlLogEntry entry) {
        // Close entries are excluded so closing an already closed file does not create a new empty
        // one.
        if (closed && entry.logType != KmlLogEntry.LogType.CLOSE) {
            AppLog.logVerbose(TAG, "Trying to write to a closed file, creating a new one to continue...");
            reset();
        }

        switch (entry.logType) {
            case LOCATION:
                markPin(entry.getLocation(), entry.formatTime(), entry.getStatus(),
                        entry.isDiscarded(), entry.getNotes());
                break;
            case SAFEZONE:
                markSafezone(entry.getSafezone());
                break;
            case CLOSE:
                if (!closed)
                    closeFile();
                else {
                    AppLog.logVerbose(TAG, "Current kml file is already closed..close cmd ignored.");
                }
                break;
            default:
                AppLog.logVerbose(TAG, "Unimplemented command type: " + entry.logType);
                break;
        }
    }

    /**
     * Lists the .kml files in the logs directory, creating the directory if missing. With
     * createNew false and files present, it reopens the newest and moves to its end. Otherwise it
     * trims old files, names the new file after the newest one's number and writes the header.
     */
    private void initKmlFile(boolean createNew) {
        try {
            final String path = PoiTextLogger.getLogsPersistencePath();
            File dir = new File(path);


            File[] logList = new File[0];
            int count = 0;
            try {
                if (!dir.exists()) {
                    boolean success = dir.mkdirs();
                    if (!success) {
                        AppLog.logErrorWithTag(TAG, "initKmlRaFile unable to mkdirs().");
                    }
                } else if (dir.isDirectory()) {
                    // Sorted by last-modified time ascending, so the oldest file is first and the
                    // newest last.
                    logList = dir.listFiles(KmlLogger.KML_FILTER);
                    Arrays.sort(logList, new Comparator() {

                        @Override
                        public int compare(Object arg0, Object arg1) {
                            return compareFiles((File) arg0, (File) arg1);
                        }

                        public int compareFiles(File f1, File f2) {
                            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                        }
                    });
                    count = logList.length;
                }
            } catch (Exception e) {
                AppLog.logErrorWithTag(TAG, "Logs dir creation/reading error");

                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    setEnabled(false);
                // Leaves kmlFile null, so no file is open until the next reset.
                return;
            }
            long index = count;
            File logFile;
            if ((!createNew) && count > 0) {
                logFile = logList[count - 1];
                kmlFile = new RandomAccessFile(logFile, "rw");
                try {
                    kmlFile.seek(kmlFile.length());
                } catch (IOException e) {
                    AppLog.logWarnWithTag(TAG, "setSDCardMounted -> error pointing to end of kml: " + e.getMessage());
                }
            } else {
                if (count > 0) {
                    // Keeps at most 30 files counting the new one: with 32 files, removeCount is
                    // 3, the three oldest are deleted and 29 remain.
                    if (count >= 30) {
                        int removeCount = count - 30 + 1;
                        for (int i = 0; i < removeCount; i++) {
                            if (i < logList.length && !logList[i].delete())
                                AppLog.logErrorWithTag(TAG, "initKmlRaFile unable to delete file.");
                        }
                        // Shifts the survivors to the front; the tail is left in place, so
                        // logList[count - 1] is still the newest file.
                        System.arraycopy(logList, removeCount, logList, 0, count - removeCount);
                    }

                    logFile = logList[count - 1];

                    // The new number is the first run of digits in the newest name plus one:
                    // "log12.kml" gives log13.kml. With no digits, the index stays the file count,
                    // and with no files it is 0.
                    final Matcher fileNumberFinder = Pattern.compile("(\\d+)").matcher(logFile.getName());
                    if (fileNumberFinder.find()) {
                        index = Long.parseLong(fileNumberFinder.group(1)) + 1;
                    }
                }
                kmlFile = new RandomAccessFile(path + File.separator + "log" + index + ".kml", "rw");
                writeKmlHeader();
            }
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "initKmlRaFile() -> deleting/creating new file: " + e.getMessage());
            e.printStackTrace();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                setEnabled(false);
        }
    }

    /**
     * Near means same provider ignoring case, exactly equal accuracy, and latitude and longitude
     * each within 0.0002 degrees of the last accepted pin. A pin at latitude 41.1500 and a fix at
     * 41.1501 are near; 41.1505 is not.
     */
    private boolean isNearLastLocation(Location location) {
        return lastLocation != null
                && location.getProvider().equalsIgnoreCase(lastLocation.getProvider())
                && location.getAccuracy() == lastLocation.getAccuracy()
                && Math.abs(location.getLatitude() - lastLatitude) <= 0.0002
                && Math.abs(location.getLongitude() - lastLongitude) <= 0.0002;
    }

    /**
     * Writes a new placemark, or extends the previous one's time when the fix is near it with the
     * same status. A null location is only logged.
     */
    private void markPin(final LocationFhp location, final String time, final GuideMeState.Status status,
                         final boolean isDiscarded, String notes) {
        if (!enabled) return;

        if (location == null) {
            AppLog.logWarnWithTag(TAG, "Warning: markPin called with a null location");
            return;
        }

        final GuideMeState guideMeState = stateSource.getGuideMeState();

        String details;

        // A new placemark is needed after a discarded pin or forced flag, for a discarded fix, on
        // a status change, before any accepted pin, or when the fix is not near the last one.
        if (lastWasSafezone || isDiscarded ||
                lastStatus != status || (lastLatitude == 0 && lastLongitude == 0) ||
                !isNearLastLocation(location)) {
            if (!isDiscarded) {
                details = "Accuracy: " + location.getAccuracy() + " (" + location.getProvider() + ")\n"
                        + " (" + (currentSafezone != null ? currentSafezone.getClass().getSimpleName() : null) + ") \n"
                        + " Status: " + status
                        + "\n Prov (prev): " + guideMeState.getProviderStatus()
                        + "\n Lock (prev): " + guideMeState.getLockStatus()
                        + "\n isGpsFix? " + guideMeState.hasGpsFix();
                // The acceptable interval is divided by 1000 to report it in seconds.
                details += "\n ACCEPT_INTERVAL: " + guideMeState.getAcceptableInterval() / 1000 + " seconds;";
            } else {
                details = "Accuracy: " + location.getAccuracy() + " (" + location.getProvider() + ")";
                if (currentSafezone != null)
                    details += " (" + currentSafezone.getClass().getSimpleName() + ") ";
                details += "\n Prov (prev): " + guideMeState.getProviderStatus()
                        + "\n Lock (prev): " + guideMeState.getLockStatus()
                        + "\n isGpsFix? " + guideMeState.hasGpsFix();
            }

            if (notes != null && notes.length() > 0) {
                details += "\n Notes: " + notes;
            }
            details += "\n Timestamp: " + location.getCorrectedTime();

            // Counted before writing, so a failed write still uses up a number.
            ++pinCount;

            try {
                writePlacemark(location.getLongitude(), location.getLatitude(), location.getProvider(),
                        time,
                        String.valueOf(pinCount),
                        details,
                        status, false, isDiscarded);

                // Discarded fixes get a pin but never extend the path.
                if (!isDiscarded)
                    writePath(location);

            } catch (Exception e) {
                AppLog.logErrorWithTag(TAG, "markPin1 -> SDCard access: " + e.getMessage());
                e.printStackTrace();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    setEnabled(false);
            }
            // Only accepted fixes become the reference for later comparisons; a discarded one
            // leaves them unchanged and forces the next fix to get its own placemark.
            if (!isDiscarded) {
                lastLatitude = location.getLatitude();
                lastLongitude = location.getLongitude();
                lastStatus = status;
                lastWasSafezone = false;
            } else {
                lastWasSafezone = true;
            }
        } else {
            // Writes " to <time>" at the saved offset, starting over the blank padding after the
            // first time, then returns to the end. Every merge writes at the same offset, so a pin
            // written at t1 and merged at t2 and t3 ends up reading "t1 to t3".
            try {
                final long currentPosition = kmlFile.getFilePointer();
                kmlFile.seek(placemarkPosition);
                kmlFile.writeBytes(" to " + time);
                kmlFile.seek(currentPosition);
            } catch (Exception e) {
                AppLog.logErrorWithTag(TAG, "markPin2 -> SDCard access: " + e.getMessage());
                e.printStackTrace();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    setEnabled(false);
            }
        }

        // Checked after every fix, so the file closes once the 2001st pin is written; the next
        // non-close entry then starts a new file.
        if (pinCount > 2000) closeFile();
    }

    private void markSafezone(final Safezone safezone) {
        if (safezone == null) return;
        // A zone equal to the one already written is skipped, so repeated safezone entries add
        // nothing.
        if (!enabled || safezone.isSameZone(currentSafezone)) return;

        final Time time = new Time();
        time.setToNow();
        // Time.format takes strftime-style fields: day, full month name, year and time of day.
        String timestamp = time.format("%d %B, %Y %H:%M:%S");

        String description = "Address: " + safezone.getAddress() + ";"
                + "\n Home radius: " + safezone.getMinimumRadius() + ";"
                + "\n SafezoneType => " + safezone.getClass().getSimpleName();

        final String title;
        // The cast relies on isSafezone being true only for a CircularSafezone and false only for
        // a SafezoneLocation.
        if (safezone.isSafezone()) {
            CircularSafezone safezoneCircular = (CircularSafezone) safezone;
            description += safezoneCircular.getRadius2();

            title = "HOME (" + safezoneCircular.getRadius2() + "m)";
        } else {
            SafezoneLocation safezoneLocation = (SafezoneLocation) safezone;
            description += safezoneLocation.getPolygon().getPoints().size();

            title = "HOME (" + safezoneLocation.getCentroid() + "m)";
        }


        try {
            writePlacemark(safezone.getLongitude(), safezone.getLatitude(),
                    "",
                    timestamp,
                    title,
                    description,
                    stateSource.getGuideMeState().getStatus(),
                    true, false);

            // Recorded only after a successful write, so a failed write is tried again with the
            // next safezone entry.
            currentSafezone = safezone;
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "markSafezone -> SDCard access: " + e.getMessage());
            e.printStackTrace();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                setEnabled(false);
        }
    }

    /**
     * Clears the per-file state and opens a fresh numbered file, which also writes the header.
     * lastLatitude and lastLongitude are not cleared here.
     */
    private void reset() {
        pinCount = 0;
        closed = false;
        currentSafezone = null;
        placemarkPosition = 0;
        lastLocation = null;
        lastStatus = GuideMeState.Status.NOT_LISTENING;
        lastWasSafezone = false;

        // Cleared first, so if opening fails no stale handle is kept.
        kmlFile = null;
        initKmlFile(true);
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Keeps taking entries while a file is still open even when disabled, so a close
                // entry can finish it; with neither, it checks again every 5 s without taking
                // anything.
                if (enabled || kmlFile != null) {
                    processEntry(entryQueue.take());
                } else {
                    sleep(5000);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs on interrupt too, so the file gets closed when the thread ends.
            closeFile();
        }
    }

    /**
     * Disabling only clears the shared flag. Re-enabling first closes any open file, writing no
     * footer because the flag is still false then, sets the flag, and reset() starts a new
     * numbered file with a header.
     */
    public void setEnabled(boolean enabled) {
        boolean wasEnabled = KmlWriterThread.enabled;
        if (enabled != wasEnabled) {
            if (!wasEnabled) {
                closeFile();
            }
            KmlWriterThread.enabled = enabled;
            if (!wasEnabled) {
                reset();
            }
        }
    }

    private void writeKmlHeader() {
        if (!enabled) return;

        try {
            kmlFile.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            kmlFile.writeBytes("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
            kmlFile.writeBytes("  <Document>\n");
			writeStyle("pinDefault");
			writeStyle("pinHouse");
			writeStyle("pinHome");
			writeStyle("pinWalking");
			writeStyle("pinNearBorder");
			writeStyle("pinOffLimits");
			writeStyle("pinDefaultNetwork");
			writeStyle("pinHomeNetwork");
			writeStyle("pinWalkingNetwork");
			writeStyle("pinNearBorderNetwork");
			writeStyle("pinOffLimitsNetwork");
			writeStyle("pinDiscarded");

            // mark the current safezone, if there is one, at the start of the file
            final Safezone safezone = stateSource.getGuideMeState().getSafeZone();
            if (safezone != null) {
                markSafezone(safezone);
                currentSafezone = safezone;
            }
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "startKml -> SDCard access: " + e.getMessage());
            e.printStackTrace();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                setEnabled(false);
        }
    }

    /**
     * Writes one Point placemark. For location pins, placemarkPosition is saved right after the
     * time text, and the spaces written next leave room for a later " to <time>"; safezone
     * placemarks use pinHouse and leave that offset unchanged.
     */
    private void writePlacemark(double longitude, double latitude, String provider, String time, 
            String titlePlacemark, String details, GuideMeState.Status glStatus, boolean isHouse, boolean isDiscarded) throws IOException {
        kmlFile.writeBytes("    <Placemark>\n");
        kmlFile.writeBytes("      <name>");
        kmlFile.writeBytes(titlePlacemark);
        kmlFile.writeBytes("</name>\n");
        kmlFile.writeBytes("      <description>\n");
        kmlFile.writeBytes(" Time: ");
        kmlFile.writeBytes(time);
        if (!isHouse) {
            placemarkPosition = kmlFile.getFilePointer();
        }
        kmlFile.writeBytes("             \n " + details + "\n");
        kmlFile.writeBytes("      </description>\n");
        kmlFile.writeBytes("      <styleUrl>");
        if (!isHouse) {
            kmlFile.writeBytes("#" + getPinStyle(glStatus, provider, isDiscarded));
        } else {
            kmlFile.writeBytes("#pinHouse");
        }
        kmlFile.writeBytes("</styleUrl>\n");
        kmlFile.writeBytes("      <Point>\n");
        kmlFile.writeBytes("        <coordinates>");
        kmlFile.writeBytes(Location.convert(longitude, Location.FORMAT_DEGREES).replace(',', '.'));
        kmlFile.writeBytes(",");
        kmlFile.writeBytes(Location.convert(latitude, Location.FORMAT_DEGREES).replace(',', '.'));
        kmlFile.writeBytes("</coordinates>\n");
        kmlFile.writeBytes("      </Point>\n");
        kmlFile.writeBytes("    </Placemark>\n");
    }

    /**
     * Writes one Style block whose icon comes from getIconUrl; the id given here is the name
     * placemarks refer to as "#id".
     */
    private void writeStyle(String id) throws IOException {
        kmlFile.writeBytes("    " + StyleXml.styleOpenTag(id) + "\n");
        kmlFile.writeBytes("      <IconStyle>\n");
        kmlFile.writeBytes("        <Icon>\n");
        kmlFile.writeBytes("          <href>" + getIconUrl(id) + "</href>\n");
        kmlFile.writeBytes("        </Icon>\n");
        kmlFile.writeBytes("      </IconStyle>\n");
        kmlFile.writeBytes("    </Style>\n");
    }

}
