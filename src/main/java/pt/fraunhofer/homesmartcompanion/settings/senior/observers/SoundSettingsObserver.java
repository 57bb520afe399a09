/*
 * Applies stored ring and notification tones when the observed database model changes. Each tone
 * URI string is read from the settings facade's repository, parsed, and written through the
 * ringtone helper only when it differs from the tone currently set, so repeated notifications with
 * unchanged settings cause no writes.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.observers;

import android.net.Uri;

import o.AppContext;
import o.Logger;
import o.RingtoneManagerHelper;

import pt.fraunhofer.homesmartcompanion.settings.SettingsFacade;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

public class SoundSettingsObserver implements IDatabaseModelInstanceObserver {

    private static final String TAG = SoundSettingsObserver.class.getSimpleName();

    @Override
    public void update(boolean doFullUpload) {
        Logger.debug(TAG, "update(): applying new sound settings");
        applySettings();
    }

    @Override
    public boolean isObservingLocalUpdates() {
        return true;
    }

    private void applySettings(){
        ISoundSettings soundSettings = SettingsFacade.getInstance().getDatabaseRepository().getSoundSettings();

        // A null URI string means no ringtone is stored, so the device ringtone is left untouched.
        if (soundSettings.getRingToneUri() != null){
            Uri ringTone = Uri.parse(soundSettings.getRingToneUri());
            // Compares parsed URIs, so an update whose ringtone matches the current one writes
            // nothing.
            if (!ringTone.equals(RingtoneManagerHelper.getRingtone(AppContext.get()))){
                RingtoneManagerHelper.setRingtone(AppContext.get(), ringTone);
            }
        }

        // Same pattern as the ringtone: skip when unset, and write only when it differs from the
        // value that getToneUri reports.
        if (soundSettings.getNotificationToneUri() != null){
            Uri notificationTone = Uri.parse(soundSettings.getNotificationToneUri());
            if (!notificationTone.equals(RingtoneManagerHelper.getToneUri(AppContext.get(), 5))){
                RingtoneManagerHelper.setNotificationTone(AppContext.get(), notificationTone);
            }
        }
    }
}
