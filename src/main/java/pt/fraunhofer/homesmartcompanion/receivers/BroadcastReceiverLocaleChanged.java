package pt.fraunhofer.homesmartcompanion.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

/**
 * Receives the device's locale change even while the app is not running. The launcher manager
 * repairs the saved launcher, and so the apps' labels, as it is created; once it exists its own
 * receiver follows later changes.
 */
public class BroadcastReceiverLocaleChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())
                && SettingsManager.getInstance().isRepositorySet()) {
            LauncherManager.getInstance();
        }
    }
}
