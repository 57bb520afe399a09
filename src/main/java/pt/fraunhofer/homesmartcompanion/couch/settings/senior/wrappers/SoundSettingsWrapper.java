/*
 * Adapts a SoundSettings document to ISoundSettings by forwarding each getter and setter to
 * mCurrentDocument without caching or converting values. Tone getters return whatever string the
 * document holds, which is null when none was set or loaded. Setters change only the in-memory
 * document, and nothing here saves it.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.SoundSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;

/**
 * All state lives in the wrapped document; this class holds none of its own.
 */
public class SoundSettingsWrapper extends DocumentInstanceWrapper<SoundSettings> implements ISoundSettings {
    public SoundSettingsWrapper(SoundSettings currentDocument) {
        super(currentDocument);
    }

    @Override
    public boolean isVibrationEnabled() {
        return this.mCurrentDocument.isVibrationEnabled();
    }

    @Override
    public String getTextToneUri() {
        // Returns the raw string stored under the "Text tone" key, possibly null.
        return this.mCurrentDocument.getTextToneUri();
    }

    @Override
    public String getGlwToneUri() {
        return this.mCurrentDocument.getGlwToneUri();
    }

    @Override
    public String getFallsToneUri() {
        return this.mCurrentDocument.getFallsToneUri();
    }

    @Override
    public String getGuidemeToneUri() {
        return this.mCurrentDocument.getGuidemeToneUri();
    }

    @Override
    public String getReminderToneUri() {
        return this.mCurrentDocument.getReminderToneUri();
    }

    @Override
    public String getNotificationToneUri() {
        return this.mCurrentDocument.getNotificationToneUri();
    }

    @Override
    public String getRingToneUri() {
        // Returns the value of the "Ringtone" key; like the other tones, it may be null.
        return this.mCurrentDocument.getRingToneUri();
    }

    @Override
    public void setTextToneUri(String textToneUri) {
        this.mCurrentDocument.setTextToneUri(textToneUri);
    }

    @Override
    public void setGlwToneUri(String glwToneUri) {
        this.mCurrentDocument.setGlwToneUri(glwToneUri);
    }

    @Override
    public void setFallsToneUri(String fallsToneUri) {
        this.mCurrentDocument.setFallsToneUri(fallsToneUri);
    }

    @Override
    public void setGuidemeToneUri(String guidemeToneUri) {
        this.mCurrentDocument.setGuidemeToneUri(guidemeToneUri);
    }

    @Override
    public void setReminderToneUri(String reminderToneUri) {
        this.mCurrentDocument.setReminderToneUri(reminderToneUri);
    }

    @Override
    public void setNotificationToneUri(String notificationToneUri) {
        this.mCurrentDocument.setNotificationToneUri(notificationToneUri);
    }

    @Override
    public void setVibrationEnabled(boolean vibrationEnabled) {
        // Changes only the flag stored under the "Vibration enabled" key.
        this.mCurrentDocument.setVibrationEnabled(vibrationEnabled);
    }

    @Override
    public void setRingToneUri(String ringToneUri) {
        // Accepts null as well as any string, since no validation takes place before storing.
        this.mCurrentDocument.setRingToneUri(ringToneUri);
    }
}
