/*
 * Forwards package added, removed and changed broadcasts to LauncherManager and logs a warning for
 * any other action. Nothing is processed until the settings repository has been set.
 */
package pt.fraunhofer.homesmartcompanion.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This is a BroadcastReceiver that receives any app
 * add/change broadcasts from the system so we can update our local store.
 */
public class BroadcastReceiverAppChanges extends BroadcastReceiver {

  private static final String TAG = BroadcastReceiverAppChanges.class.getSimpleName();

  @Override
  @SuppressLint("NewApi")
  public void onReceive(final Context context, Intent intent) {
    // A broadcast that arrives before the repository is set is dropped, not queued, so that
    // package event is never passed on.
    if (!SettingsManager.getInstance().isRepositorySet()) {
      AppLog.logDebugWithTag(TAG, "SettingsFacade not initiated. Can't process action.");
      return;
    }

    String action = intent.getAction();
    if ((action.equals(Intent.ACTION_PACKAGE_ADDED)) ||
        (action.equals(Intent.ACTION_PACKAGE_REMOVED)) ||
        (action.equals(Intent.ACTION_PACKAGE_CHANGED))) {

      LauncherManager.getInstance().onPackageEvent(intent);
    } else {
      AppLog.logWarnWithTag(TAG, "onReceive unexpected action" + intent.getAction());
    }
  }

}
