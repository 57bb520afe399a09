package pt.fraunhofer.components.locationlib.location.gps;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.greenrobot.eventbus.EventBus;

import pt.fraunhofer.components.locationlib.location.events.RequestCode;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * {@link GpsStatusMonitor} forwards GPS status changes as {@link RequestCode}s.
 */
public class GpsStatusMonitor implements GpsStatus.Listener {

    private static final String logTag = "a";

    private final LocationManager locationManager;
    private final EventBus eventBus;
    private GpsStatus gpsStatus;

    /**
     * Instantiates a new {@link GpsStatusMonitor} with required collaborators.
     *
     * @param locationManager Don't forget to call {@link LocationManager#addGpsStatusListener(GpsStatus.Listener)}
     * @param eventBus bus that receives the status events
     */
    public GpsStatusMonitor(LocationManager locationManager, EventBus eventBus) {
        // Both collaborators are required; neither is checked again later.
        if (locationManager == null) {
            throw new IllegalArgumentException("LocationManager can't be null");
        }

        if (eventBus == null) {
            throw new IllegalArgumentException("EventBus can't be null");
        }

        this.locationManager = locationManager;
        this.eventBus = eventBus;

        // gpsStatus is still null here, so LocationManager creates a new GpsStatus; later calls
        // pass it back to be refilled.
        try {
            this.gpsStatus = this.locationManager.getGpsStatus(gpsStatus);
        } catch (UnsupportedOperationException ex) {
            // Platforms from Android 12 on dropped the GpsStatus APIs; no GPS status is read then.
            ScLog.logWarn(logTag, "GpsStatus not available: " + ex.getMessage());
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Refreshed on every event, before logging and forwarding.
        gpsStatus = locationManager.getGpsStatus(gpsStatus);

        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                ScLog.logInfo(logTag, "GPS started searching for location");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                ScLog.logInfo(logTag, "GPS stopped searching for location");
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                ScLog.logInfo(logTag, "GPS obtained first fix");
                break;

            default:
                // Other events, such as satellite status updates, are not logged but still reach
                // postStatusEvent below.
                break;
        }

        postStatusEvent(event);
    }

    private void postStatusEvent(int eventCode) {
        // The raw GpsStatus event code is wrapped unchanged.
        RequestCode statusEvent = new RequestCode(eventCode);
        eventBus.post(statusEvent);
    }
}
