package pt.fraunhofer.homesmartcompanion.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.core.GuideMeState.Status;
import pt.fraunhofer.guide_me.location.utils.AlarmHelper;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This class receives an alarm broadcast to warn that no locations were output for too long.
 * This class's task is to make sure we are not waiting for a fix when we haven't recently asked for one.
 */
public class BroadcastReceiverTooLongWithoutLocations extends BroadcastReceiver {

  private static final String TAG = BroadcastReceiverTooLongWithoutLocations.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {

    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    // Held across the whole handler, including the reschedule, so the device stays awake until it
    // finishes.
    wakeLock.acquire();

    try {

      Log.v(TAG, ">> We went too long without locations. Fallback fired! <<");

      // The alarm is rescheduled before the GpsManager check. It therefore keeps firing every
      // MAX_WAIT_TIME while monitoring, even when no GpsManager exists.
      if (SettingsManager.getInstance().getRepository().getLocationMonitoringSettings().isAnyMonitoring()) {

        // Reschedule this check while monitoring is active.
        AlarmHelper.scheduleAlarm(context, BroadcastReceiverTooLongWithoutLocations.class,
            SystemClock.elapsedRealtime() + GuideMeState.MAX_WAIT_TIME, 0);
      }

      GuideMeFacade facade = GuideMeFacade.getInstance();
      GpsManager gpsManager = facade.getGpsManager();

      if (gpsManager == null) {
        AppLog.logDebugWithTag(TAG, "GpsManager can't be null");
        // This return still passes through finally, which releases the wake lock.
        return;
      }

      GuideMeState guideMeState = gpsManager.getGuideMeState();

      Status status = guideMeState.getStatus();

      // A fix is only checked in listening states other than navigation.
      if (status != Status.NOT_LISTENING && status != Status.NAVIGATION) {

        // Clearing the fix means the next firing takes the NEED_FIX branch unless a fix is set
        // again in between.
        if (guideMeState.hasGpsFix()) {
          // Nullify the GPS fix.
          guideMeState.setGpsFix(false);

        } else {
          // If it still hasn't got a GPS fix
          // (has passed two cycles of this broadcast without a fix),
          // then it may be because the GPS functionality of the device is malfunctioning.
          guideMeState.changeStatus(Status.NEED_FIX, true);
        }
      }

    } finally {
      wakeLock.release();
    }

  }

}
