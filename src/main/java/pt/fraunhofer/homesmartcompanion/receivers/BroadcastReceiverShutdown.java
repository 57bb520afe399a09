package pt.fraunhofer.homesmartcompanion.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This class receives the system shutdown broadcast, resets the GPS logger if it is initialized
 * and marks the settings as shutting down.
 */
public class BroadcastReceiverShutdown extends BroadcastReceiver {

  public static final String TAG = BroadcastReceiverShutdown.class.getSimpleName();

  @SuppressLint("NewApi")
  @Override
  public void onReceive(Context context, Intent intent) {
    // Any other action is logged and ignored.
    if (!intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
      AppLog.logWarnWithTag(TAG, "onReceive unexpected action: " + intent.getAction());
      return;
    }

    GuideMeFacade facade = GuideMeFacade.getInstance();
    GpsManager gpsManager = facade.getGpsManager();

    // Returning here also skips setting the shutting-down flag below.
    if (gpsManager == null) {
      AppLog.logDebugWithTag(TAG, "GpsManager can't be null");
      return;
    }

    PoiTextLogger locationListener = gpsManager.getLocationListener();
    // The logger is reset only when it exists and has been initialized.
    if (locationListener != null && locationListener.isInitialized()) {
      locationListener.resetLogger();
    }

    // Signals whoever listens to this flag that a shutdown is in progress.
    SettingsManager.getInstance().getRepository().getNetworkSettings().setShuttingDown(true);
  }
}
