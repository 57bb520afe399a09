/*
 * Keeps one process-wide manager that starts, binds to and stops GeofenceService, and forwards
 * geofence, priority and location calls to it through the binder. startGeofencing marks the
 * manager started, stores the enabled flag in GeofencePrefs, then both starts and binds the
 * service; the connection callback fills the service field and fires the waiting listener once.
 * Every forwarding method works only while that field is set, and the register, unregister and
 * priority calls also require started, throwing otherwise. On creation the manager resumes
 * geofencing by itself when the stored flag is on or the service is already running, and
 * onNewLocation may rebind once after a lost connection.
 */
package pt.fraunhofer.components.locationlib.location.geofences.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.GeofencePrefs;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Handles connection and disconnection from the GeofenceService, notifying the Geofences as needed.
 *
 */
public class GeofenceManager {

    static final String TAG = "b";

    // Singleton
    static GeofenceManager instance;

    /**
     * True between startGeofencing and stopGeofencing; it makes both calls idempotent and is what
     * checkStarted tests.
     */
    private boolean started = false;
    /**
     * Application context, so the singleton keeps no reference to the caller's Activity or
     * Service.
     */
    private final Context appContext;

    // GeofenceService
    private GeofenceService service;

    // Whether bindService was called and not yet undone by unbindService
    private boolean bindRequested = false;

    // Whether a single reconnection attempt is still allowed
    private boolean reconnectAllowed = true;

    // Init listener
    private ServiceReadyListener listener;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            // Any other binder is ignored, so service stays null and isBound stays false.
            if (!(iBinder instanceof GeofenceService.GeofenceBinder)) {
                ScLog.logError(TAG, "Received IBinder does not match expected GeofenceServiceBinder");
                return;
            }

            ScLog.logInfo(TAG, "GeofenceService connected");

            service = ((GeofenceService.GeofenceBinder) iBinder).getService();
            // A completed connection re-arms the single reconnect attempt that onNewLocation may
            // spend.
            reconnectAllowed = true;

            // The listener is one-shot: it is cleared after firing, so a later reconnect does not
            // call it again.
            if (listener != null) {
                listener.onReady();
                listener = null;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ScLog.logInfo(TAG, "GeofenceService disconnected");
            // bindRequested stays set, so unbindFromService still releases the binding later.
            service = null;
        }
    };


    /*
    ~ ===================================== API  ==================================================~
     */
    // Creation
    private GeofenceManager(Context context) {
        this.appContext = context.getApplicationContext();

        // The running flag only reflects this process, while the enabled flag survives restarts in
        // preferences; either one triggers a resume.
        boolean running = isServiceRunning();
        boolean enabled = isEnabled(appContext);

        if (running || enabled) {
            if (enabled)
                ScLog.logInfo(TAG, "Resuming geofencing, rebuilding geofencing state..");
            else
                ScLog.logInfo(TAG, "GeofenceService was already running, reestablishing connection and geofencing state..");

            // Blocks onNewLocation's reconnect until this first connection succeeds, because a
            // bind is already under way.
            reconnectAllowed = false;
            startGeofencing(null);
        }
    }

    /**
     * The first context given creates the instance; later calls ignore their argument.
     */
    public static GeofenceManager getInstance(Context context) {
        if (instance == null)
            instance = new GeofenceManager(context);
        return instance;
    }


    // =============================== GEOFENCING CONTROL ==========================================


    public void startGeofencing(ServiceReadyListener listener) {
        if (started)
            return;

        // Stored before binding so a new process resumes geofencing on its next getInstance.
        setEnabled(appContext, true);

        started = true;
        this.listener = listener;
        bindToService();
    }

    public void stopGeofencing(boolean removeGeofences) {
        if (!started)
            return;

        setEnabled(appContext, false);

        // Cleared while still bound, so the service empties its list and its persisted entries
        // before the unbind below.
        if (removeGeofences)
            clearGeofences();

        unbindFromService();
        started = false;
        // After a stop, onNewLocation will not restart geofencing by itself.
        reconnectAllowed = false;
    }

    public boolean isActive() {
        return started && isBound();
    }

    public boolean onNewLocation(LocationFhp loc, boolean tryRestart) {
        if (isBound()) {
            service.pushLocation(loc);
            return true;
        } else {
            ScLog.logWarn(TAG, "onNewLocation error: service is unbound");
            // Only one retry per connection: two failed calls in a row bind once, and the second
            // just returns false; onServiceConnected re-arms the flag.
            if (tryRestart && reconnectAllowed) {
                reconnectAllowed = false;
                ScLog.logDebug(TAG, "Trying to reconnect to the geofence service once...");
                // When stopped, startGeofencing also rewrites the enabled flag before binding.
                if (started)
                    bindToService();
                else
                    startGeofencing(null);
            }
            // Returns false even when a reconnect was started, since binding completes
            // asynchronously and this location is dropped.
            return false;
        }
    }

    public boolean registerGeofence(GeofenceTracker geofence) {
        checkStarted();
        if (isBound())
            return service.addGeofence(geofence);
        else {
            ScLog.logError(TAG, "registerGeofence error: service is unbound");
            return false;
        }
    }

    public boolean unregisterGeofence(GeofenceTracker geofence) {
        checkStarted();
        if (isBound())
            return service.removeGeofence(geofence);
        else {
            ScLog.logError(TAG, "unregisterGeofence error: service is unbound");
            return false;
        }
    }

    /**
     * Works without started; when unbound it wipes every key in GeofencePrefs, not only geofence
     * entries.
     */
    public void clearGeofences() {
        if (isBound())
            service.removeAllGeofences();
        else
            GeofencePrefs.getPreferences(appContext).edit().clear().apply();
    }

    public boolean setGeofencePriority(GeofenceService.GeofencePriority priority) {
        checkStarted();
        if (isBound()) {
            service.setPriority(priority);
            return true;
        } else {
            ScLog.logError(TAG, "setGeofencePriority error: service is unbound");
            return false;
        }
    }


    // =============================== GEOFENCING SERVICE CONNECTION CONTROL =======================


    // ========= Helpers ==========
    boolean isServiceRunning() {
        return GeofenceService.isRunning();
    }

    void bindToService() {
        Intent intent = createServiceIntent();
        // Starting as well as binding keeps the service alive apart from this binding, which is
        // why unbindFromService also calls stopService.
        appContext.startService(intent);
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    void unbindFromService() {
        // Nothing happens when no bind was requested. A pending or lost connection is still
        // unbound and the started service is stopped.
        if (bindRequested) {
            bindRequested = false;
            appContext.unbindService(serviceConnection);
            appContext.stopService(createServiceIntent());
            service = null;
        }
    }

    private Intent createServiceIntent() {
        return new Intent(appContext, GeofenceService.class);
    }

    private boolean isBound() {
        return service != null;
    }

    private void checkStarted() {
        if (!started)
            throw new IllegalStateException("GeofenceService must be started (through startGeofencing()) before making this call");
    }

    /**
     * No started check here; returns false when unbound or when the service declines the request.
     */
    public boolean requestSingleUpdate(long cancelAfterMs) {
        if (isBound()) {
            return service.requestSingleHighAccuracyUpdate(cancelAfterMs);
        } else {
            ScLog.logError(TAG, "setGeofencePriority error: service is unbound");
            return false;
        }
    }

    /**
     * Static so the flag can be read or written without the singleton.
     */
    public static void setEnabled(Context context, boolean enabled) {
        GeofencePrefs.getPreferences(context)
                .edit()
                .putBoolean(GeofencePrefs.geofencingEnabled, enabled)
                .apply();
    }

    public static boolean isEnabled(Context context) {
        return GeofencePrefs.getPreferences(context)
                .getBoolean(GeofencePrefs.geofencingEnabled, false);
    }
}
