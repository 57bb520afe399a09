/*
 * Copies the stored ringtone and notification tone onto the system defaults each time the settings
 * database reports a loading change. applySoundSettings reads the sound settings from the
 * SettingsManager repository and parses each stored string as a Uri. It writes a tone through
 * SoundVibrationUtils only when it differs from the one currently in place.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.appliers;

import android.net.Uri;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SoundSettingsApplier  implements DatabaseObserver {
    private static final String LOG_TAG = "b";


    /**
     * Handles a change to the sound settings database.
     *
     * @param loading whether we are currently loading settings.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        AppLog.logDebugWithTag(LOG_TAG, "update(): applying new sound settings");

        // Runs regardless of the loading flag passed in.
        applySoundSettings();
    }

    /**
     * Reads and applies sound settings to the Android Audio layer.
     */
    private void applySoundSettings() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        ISoundSettings soundSettings = settingsManager.getRepository().getSoundSettings();

        // A null stored string leaves the system tone untouched, so only tones that have been set
        // are applied.
        if (soundSettings.getRingToneUri() != null) {
            Uri ringToneUri = Uri.parse(soundSettings.getRingToneUri());
            // Comparing with the current default first skips the write when nothing changed, for
            // example when the stored string parses to the Uri that is already set.
            if (!ringToneUri.equals(SoundVibrationUtils.getDefaultRingtone(SmartCompanionApplication.getAppContext()))) {
                SoundVibrationUtils.setDefaultRingtone(SmartCompanionApplication.getAppContext(), ringToneUri);
            }
        }
        if (soundSettings.getNotificationToneUri() != null) {
            Uri notificationToneUri = Uri.parse(soundSettings.getNotificationToneUri());
            if (!notificationToneUri.equals(SoundVibrationUtils.getToneForType(SmartCompanionApplication.getAppContext(), 5)))
                SoundVibrationUtils.setDefaultNotificationRingtone(
                        SmartCompanionApplication.getAppContext(), notificationToneUri);
        }
    }

    @Override
    public boolean isLoading() {
        return true;
    }
}
