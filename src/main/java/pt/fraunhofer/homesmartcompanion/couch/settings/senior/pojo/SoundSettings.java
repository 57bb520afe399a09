/*
 * Holds the sound preferences as a settings document of the SOUND_SETTINGS type: a vibration flag
 * and seven tone URIs. Each is stored as a plain string under the JSON key in its annotation.
 * Getters and setters only touch the fields, and nothing here saves.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Keys in a stored document that match no field are ignored on read, so documents with additional
 * fields still deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class SoundSettings extends ScCouchSettingDocument {
    private static final String TAG = "SoundSettings";
    @JsonProperty("Vibration enabled")
    private boolean vibrationEnabled = false;
    @JsonProperty("Ringtone")
    private String ringToneUri = null;
    @JsonProperty("Text tone")
    private String textToneUri = null;
    @JsonProperty("GLW tone")
    private String glwToneUri = null;
    @JsonProperty("Falls alert tone")
    private String fallsToneUri = null;
    @JsonProperty("Guide me tone")
    private String guidemeToneUri = null;
    @JsonProperty("Reminders tone")
    private String reminderToneUri = null;
    @JsonProperty("Phone notifications tone")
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
     * The value is stored as given with no parsing or check, so any string, including null, is
     * accepted.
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
