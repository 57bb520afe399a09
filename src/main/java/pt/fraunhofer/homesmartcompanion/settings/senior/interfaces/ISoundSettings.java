/*
 * Declares the sound settings model: a vibration flag, plus tone URIs held as strings for the
 * ringtone, notification, reminder, falls, Glw, Guideme and text tones.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ISoundSettings extends IDatabaseModel {

    boolean isVibrationEnabled();
    void setVibrationEnabled(boolean isVibrationEnabled);

    /**
     * Values may be null; SoundSettingsApplier skips a null value and otherwise parses it with
     * Uri.parse.
     */
    String getRingToneUri();
    void setRingToneUri(String ringtoneUri);

    String getNotificationToneUri();
    void setNotificationToneUri(String notificationToneUri);

    String getReminderToneUri();
    void setReminderToneUri(String reminderToneUri);

    String getFallsToneUri();
    void setFallsToneUri(String fallsToneUri);

    String getGlwToneUri();
    void setGlwToneUri(String glwToneUri);

    String getGuidemeToneUri();
    void setGuidemeToneUri(String guidemeToneUri);

    String getTextToneUri();
    void setTextToneUri(String textToneUri);

}
