/*
 * Process-wide single instance that builds and holds the location library's shared services: a
 * private event bus, NMEA and GPS-status monitors that post to that bus, a geocoder, the geofence
 * manager, the requester registry and the location database. initInstance or getOrCreateInstance
 * must run before getInstance. Construction first sets the log levels and installs a crash
 * handler, then attaches the monitors to the system LocationManager when fine location permission
 * is granted. On an uncaught exception, the handler stops geofencing, clears the registry and
 * closes the database before passing the exception to the previously installed default handler.
 */
package pt.fraunhofer.components.locationlib.location.core.system;

import android.content.Context;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.components.locationlib.location.gps.GpsStatusMonitor;
import pt.fraunhofer.components.locationlib.location.nmea.NmeaMonitor;
import pt.fraunhofer.components.locationlib.location.requester.registry.RequesterRegistry;
import pt.fraunhofer.components.locationlib.location.storage.LocationDbHelper;
import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.components.locationlib.util.ScLog.LogLevel;

/**
 * Singleton holding the shared services of the location library
 * (event bus, NMEA and GPS status listeners, geocoder, geofences, requesters and storage).
 */
public class LocationSystem {

    /**
     * Set only by initInstance, and read by the static accessors and by the crash handler.
     */
    private static LocationSystem instance;
    private final Context context;
    private final LocationManager locationManager;
    private final EventBus eventBus;
    private final NmeaMonitor nmeaListener;
    private final GpsStatusMonitor gpsStatusListener;
    private final GeofenceManager geofenceManager;
    private final RequesterRegistry locationStore;
    private final LocationDbHelper database;
    /**
     * Not final, so setGeocoder can replace it after construction.
     */
    private  Geocoder geocoder;
    /**
     * Field initializers run before the constructor body, so this handler already exists when
     * installCrashHandler installs it.
     */
    private final UncaughtExceptionHandler crashHandler = new UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e(LOG_TAG, "Uncaught exception (FC): " + e.getMessage());
            // Cleanup errors are caught and logged so they cannot stop the original exception from
            // reaching the previous handler.
            try {
                if (instance != null)
                    instance.releaseResources();
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Error while trying to clean up: ", ex);
            }

            // This is null when no default handler was set before this one, and then the chain
            // ends here.
            if (defaultExceptionHandler != null)
                defaultExceptionHandler.uncaughtException(t, e);
        }
    };
    /**
     * Captured by installCrashHandler just before this instance replaces it as the default.
     */
    private UncaughtExceptionHandler defaultExceptionHandler;

    private LocationSystem(Context context) {
        // Logging and the crash handler come first, so failures later in construction already
        // reach the handler. instance is still null then, so no cleanup runs.
        initLogging();
        installCrashHandler();

        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A dedicated bus rather than EventBus.getDefault(), with no-subscriber messages silenced.
        // Both monitors post to it.
        this.eventBus = EventBus.builder().logNoSubscriberMessages(false).build(); //builds a new instance of eventBus
        this.nmeaListener = new NmeaMonitor(eventBus);
        this.gpsStatusListener = new GpsStatusMonitor(locationManager, eventBus);

        // Needs this.context, assigned above, for the permission check.
        registerListeners(this.locationManager, this.nmeaListener, gpsStatusListener);
        this.geocoder = new Geocoder(this.context, Locale.getDefault());

        this.geofenceManager = GeofenceManager.getInstance(this.context);

        this.locationStore = RequesterRegistry.getInstance();
        this.database = LocationDbHelper.getInstance(this.context);
    }

    /**
     * Throws if an instance already exists, so repeated setup must go through getOrCreateInstance.
     */
    public static void initInstance(Context context) {
        if (instance != null) {
            throw new IllegalStateException("An instance is already available, call getInstance() instead");
        }

        instance = new LocationSystem(context);

        Log.i(LOG_TAG,"== INIT LOCATION SYSTEM INSTANCE ==");
    }

    public static LocationSystem getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initInstance(Context) must be called before any call to getInstance()");
        }

        return instance;
    }

    /**
     * Creates the instance on first use. Later calls ignore the context and return the existing
     * one.
     */
    public static LocationSystem getOrCreateInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }

        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public Context getContext() {
        return context;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public NmeaMonitor getNmeaListener() {
        return nmeaListener;
    }

    public Geocoder getGeocoder() {
        return geocoder;
    }

    public GeofenceManager getGeofenceManager() {
        return this.geofenceManager;
    }

    public RequesterRegistry getLocationStore() {
        return locationStore;
    }

    public LocationDbHelper getDatabase() {
        return database;
    }

    private static final String LOG_TAG = "a";

    private void initLogging() {
        try {
            // DEBUG enables debug and every level above it, leaving only verbose off.
            setLogLevel(LogLevel.DEBUG);
        } catch (NoClassDefFoundError err) {
            // Falls back to VERBOSE if setting the levels hits a class missing at runtime.
            setLogLevel(LogLevel.VERBOSE);
        }
    }

    private void installCrashHandler() {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }


    public void setLogLevel(LogLevel logLevel) {
        // Everything is cleared first, so a lower level set earlier does not stay on.
        disableAllLogs();

        // each level also enables all the levels above it
        switch (logLevel) {
            // No case breaks, so control falls through. For example, WARN enables warn, error and
            // wtf, and VERBOSE enables all six.
            case VERBOSE:
                ScLog.setVerboseEnabled(true);
            case DEBUG:
                ScLog.setDebugEnabled(true);
            case INFO:
                ScLog.setInfoEnabled(true);
            case WARN:
                ScLog.setWarnEnabled(true);
            case ERROR:
                ScLog.setErrorEnabled(true);
            case WTF:
                ScLog.setWtfEnabled(true);
            // A level with no case here leaves every log off after disableAllLogs.
            default:
                break;
        }
    }

    public void disableAllLogs() {
        ScLog.setVerboseEnabled(false);
        ScLog.setDebugEnabled(false);
        ScLog.setInfoEnabled(false);
        ScLog.setWarnEnabled(false);
        ScLog.setErrorEnabled(false);
        ScLog.setWtfEnabled(false);
    }


    public void setGeocoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }


    private void registerListeners(LocationManager locationManager, NmeaMonitor nmeaSubscriber, GpsStatus.Listener gpsStatusSubscriber) {
        // 0 equals PackageManager.PERMISSION_GRANTED.
        final int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");

        // listeners are only registered when the permission is granted
        if (hasPermission == 0) {
            try {
                // register for NMEA updates
                locationManager.addNmeaListener(nmeaSubscriber);

                // register for gps status updates
                locationManager.addGpsStatusListener(gpsStatusSubscriber);
            } catch (UnsupportedOperationException ex) {
                // Platforms from Android 12 on dropped these GpsStatus listeners.
                Log.w(LOG_TAG, "NMEA and GPS status listeners not available: " + ex.getMessage());
            }
        }
    }

    /**
     * Called only from the crash handler. Geofencing is stopped before the registry is cleared,
     * and the database is closed last.
     */
    private void releaseResources() {
        if (geofenceManager != null)
            geofenceManager.stopGeofencing(false);

        locationStore.clear();

        database.close();
    }
}
