/*
 * Decides when a GPS fix counts as lost. On request code 9 with a fix present and no check
 * pending, it posts a check to the main looper: at once during navigation, otherwise after the
 * expected next fix time plus 1.5 minutes. The check clears the fix flag in GuideMeState and
 * resets the waiting flag.
 */
package pt.fraunhofer.guide_me.location.gps;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.fraunhofer.components.locationlib.location.events.RequestCode;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GpsLostMonitor {
    private static final String TAG = "a";

    private final EventBus eventBus;
    private final GpsManager gpsManager;

    /**
     * True while a delayed check is pending; it keeps repeated events from stacking more checks.
     */
    private boolean waitingForGps = false;
    private final Handler handler;

    private final Runnable lostGpsCheck = new Runnable() {
        @Override
        public void run() {
            GuideMeState gmState = gpsManager.getGuideMeState();
            if (gmState.hasGpsFix()) {
                gmState.setGpsFix(false);
            }
            setWaitingForGps(false);
        }
    };

    public GpsLostMonitor(final GpsManager gpsManager, final EventBus eventBus) {
        // Bound to the main looper, so the lost check always runs on the main thread, whichever
        // thread delivers the event.
        handler = new Handler(Looper.getMainLooper());
        this.gpsManager = gpsManager;
        this.eventBus = eventBus;
    }

    public void register() {
        eventBus.register(this);
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    public boolean isWaitingForGps() {
        return waitingForGps;
    }

    /**
     * Removes any pending check before setting the flag, so a later call replaces an earlier
     * schedule instead of adding a second one.
     */
    public void setWaitingForGps(boolean waitingForGps) {
        handler.removeCallbacks(lostGpsCheck);
        this.waitingForGps = waitingForGps;
    }

    // Declares the GPS fix lost now, or once the expected time for the next GPS fix has passed
    private void scheduleLostCheck() {
        if (gpsManager.getGuideMeState().getStatus() == GuideMeState.Status.NAVIGATION) {
            handler.post(lostGpsCheck);
        } else {
            // Check for the last GPS fix to see if we could still be waiting for the same.
            GuideMeState gmState = gpsManager.getGuideMeState();
            long lastFixTime = gmState.getLastGpsTime();
            // Example: last GPS at 100000 ms, min interval 60000 ms, plus 90000 ms gives 250000;
            // at now = 200000 the check waits 50000 ms, 50 s.
            long checkTime = lastFixTime + gmState.getGpsMinUpdateInterval() +
                    Utils.minutesToMillis(1.5);
            long waitingTimeMs = checkTime - SystemClock.elapsedRealtime();
            AppLog.logVerbose(TAG, "Waiting time for GPS before declaring it as lost: " +
                    TimeUnit.MILLISECONDS.toSeconds(waitingTimeMs) + "s");
            // When the deadline has already passed, the fix is declared lost right away, without
            // setting the waiting flag.
            if (waitingTimeMs > 0) {
                setWaitingForGps(true);
                handler.postDelayed(lostGpsCheck, waitingTimeMs);
            } else {
                handler.post(lostGpsCheck);
            }
        }
    }

    @Subscribe
    public void onGpsStatusEvent(RequestCode requestCode) {
        if (requestCode.getRequestCode() == 9 &&
                gpsManager.getGuideMeState().hasGpsFix() && !waitingForGps) {
            scheduleLostCheck();
        }
    }
}
