package pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo;

import com.fasterxml.jackson.annotation.k;
import com.fasterxml.jackson.annotation.n;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Vibration starts off and every tone URI starts as null. Any tone getter can therefore return
 * null until its setter has run.
 */
@k(b = true)
@CouchDocument
public class SoundSettings extends ScCouchSettingDocument {
    private static final String TAG = "SoundSettings";
    @n(a = "Vibration enabled")
    private boolean vibrationEnabled = false;
    @n(a = "Ringtone")
    private String ringToneUri = null;
    @n(a = "Text tone")
    private String textToneUri = null;
    @n(a = "GLW tone")
    private String glwToneUri = null;
    @n(a = "Falls alert tone")
    private String fallsToneUri = null;
    @n(a = "Guide me tone")
    private String guidemeToneUri = null;
    @n(a = "Reminders tone")
    private String reminderToneUri = null;
    @n(a = "Phone notifications tone")
    private String notificationToneUri = null;

    public SoundSettings() {
        super(DatabaseModelType.SOUND_SETTINGS);
    }

    public boolean isVibrationEnabled() {
        return this.vibrationEnabled;
    }

    public String getTextToneUri() {
        return this.textToneUri;
    }

    public String getGlwToneUri() {
        return this.glwToneUri;
    }

    public String getFallsToneUri() {
        return this.fallsToneUri;
    }

    public String getGuidemeToneUri() {
        return this.guidemeToneUri;
    }

    public String getReminderToneUri() {
        return this.reminderToneUri;
    }

    public String getNotificationToneUri() {
        return this.notificationToneUri;
    }

    public String getRingToneUri() {
        return this.ringToneUri;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    /**
     * Each setter stores the value as given, null included. No URI format is checked.
     */
    public void setRingToneUri(String ringToneUri) {
        this.ringToneUri = ringToneUri;
    }

    public void setTextToneUri(String textToneUri) {
        this.textToneUri = textToneUri;
    }

    public void setGlwToneUri(String glwToneUri) {
        this.glwToneUri = glwToneUri;
    }

    public void setFallsToneUri(String fallsToneUri) {
        this.fallsToneUri = fallsToneUri;
    }

    public void setGuidemeToneUri(String guidemeToneUri) {
        this.guidemeToneUri = guidemeToneUri;
    }

    public void setReminderToneUri(String reminderToneUri) {
        this.reminderToneUri = reminderToneUri;
    }

    public void setNotificationToneUri(String notificationToneUri) {
        this.notificationToneUri = notificationToneUri;
    }
}
