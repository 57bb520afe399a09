package pt.fraunhofer.license_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the validation workers again after the device boots (alarms do not survive a reboot).
 */
public class ValidationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LicenseManager.getInstance().runWorkersAfterTimeout();
        }
    }
}
