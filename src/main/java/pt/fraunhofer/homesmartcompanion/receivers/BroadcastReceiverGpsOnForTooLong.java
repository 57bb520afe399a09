package pt.fraunhofer.homesmartcompanion.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.core.GuideMeState.Status;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This class receives a broadcast to warn that GPS was on for too long.
 * This class fetches the current GpsManager from the GuideMeFacade,
 * and requests a fallback action from the GpsManager while holding a wake lock.
 */
public class BroadcastReceiverGpsOnForTooLong extends BroadcastReceiver {

  private static final String TAG = BroadcastReceiverGpsOnForTooLong.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {

    GuideMeFacade facade = GuideMeFacade.getInstance();
    GpsManager gpsManager = facade.getGpsManager();

    Log.v(TAG, ">> GPS tried too long to get a lock. Fallback fired! <<");

    if (gpsManager == null) {
      AppLog.logDebugWithTag(TAG, "GpsManager can't be null");
      return;
    }

    // The status is read before the wake lock is taken.
    Status status = gpsManager.getGuideMeState().getStatus();
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    wakeLock.acquire();

    try {

      // When nothing is listening, leftover location updates are stopped. Navigation is left
      // untouched by both branches.
      if (status == Status.NOT_LISTENING) {

        gpsManager.getLocationRequester().cancelAllUpdates();

      } else if (status != Status.NAVIGATION) {

        GuideMeState state = gpsManager.getGuideMeState();
        // Re-applies the current status with the flag set. This is the fallback for every state
        // except NOT_LISTENING and NAVIGATION.
        state.changeStatus(status, true);
      }

    } finally {

      // Released in finally, so an exception during handling cannot leave the device held awake.
      wakeLock.release();
    }
  }

}
