/*
 * Bridges location-library updates to background processing. startListening subscribes a listener
 * on the shared location event bus and sets the fused tracker's intervals. Each update the
 * listener receives is packed into an intent for LocationProcessorIntentService, started under a
 * wake lock. stopListening undoes both, and the listening flag makes it stop the tracker only
 * after startListening has run.
 */
package pt.fraunhofer.guide_me.location.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.events.LocationUpdate;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.fused.FusedLocationTracker;
import pt.fraunhofer.guide_me.location.core.LocationProcessorIntentService;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Handles listening for location updates and starting up POI monitoring
 */
public class LocationUpdatesManager {
    private static final String LOG_TAG = "e";
    private final FusedLocationTracker requester;
    private final EventBus eventBus;
    private final Context context;
    private LocationUpdateListener listener;
    private boolean listening = false;

    public LocationUpdatesManager(Context context) {
        this.context = context;
        requester = new FusedLocationTracker(context);
        listener = new LocationUpdateListener(context);
        eventBus = LocationSystem.getOrCreateInstance(context).getEventBus();
    }

    public void setListener(LocationUpdateListener listener) {
        // Unsubscribes the old listener and halts updates before swapping, so startListening must
        // be called again to resume with the new listener.
        stopListening();
        this.listener = listener;
    }

    public void startListening(long updateInterval, long fastestInterval) {
        registerListener();
        requester.setUpdateInterval(updateInterval, fastestInterval);
        listening = true;
    }

    private void registerListener() {
        // Registration is skipped when already subscribed, so repeated startListening calls only
        // change the intervals.
        if(!eventBus.isRegistered(listener)) {
            eventBus.register(listener);
        }
    }

    public void stopListening() {
        unregisterListener();
        if(listening) {
            requester.stop();
            listening = false;
            AppLog.logInfo(LOG_TAG, "Stopped listening to updates");
        }
    }

    private void unregisterListener() {
        eventBus.unregister(listener);
    }

    public static class LocationUpdateListener {

        private final Context appContext;

        /**
         * Protected so subclasses can supply their own handling through setListener.
         */
        protected LocationUpdateListener(Context context) {
            appContext = context;
        }

        @Subscribe
        public void onLocationChanged(LocationUpdate locationUpdate) {
            LocationFhp location = locationUpdate.location;
            if(location == null) {
                return;
            }
            AppLog.logInfo(LOG_TAG, "Location update received (utc=" + location.getCorrectedTime()+ "): " + location);

            Intent processorIntent = new Intent(appContext, LocationProcessorIntentService.class);
            processorIntent.putExtra(LocationProcessorIntentService.LOCATION_KEY, location);
            processorIntent.putExtra(LocationProcessorIntentService.REQUEST_ID_KEY, locationUpdate.requesterId);
            // startWakefulService holds a wake lock until the service releases it, so the device
            // stays awake while the location is processed.
            WakefulBroadcastReceiver.startWakefulService(appContext, processorIntent);
        }
    }
}
