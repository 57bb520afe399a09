/*
 * Stores two arrays of calendar ids, one for appointments and one for medication, as a settings
 * document under the keys 'Appointments Ids' and 'Medication Ids'. Both arrays stay null until a
 * setter or a read document fills them. The accessors hand out and keep the caller's array without
 * copying it, so changes to it show through.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@CouchDocument
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarSettings extends ScCouchSettingDocument {
    private static final String TAG =
            CalendarSettings.class.getSimpleName();

    /**
     * Null on a new instance, so callers must check before iterating.
     */
    @JsonProperty("Appointments Ids")
    private long[] appointmentCalendarIds;

    @JsonProperty("Medication Ids")
    private long[] medicationCalendarIds;

    public CalendarSettings() {
        super(DatabaseModelType.CALENDAR_SETTINGS);
    }

    public long[] getAppointmentCalendarIds() {
        return appointmentCalendarIds;
    }

    public void setAppointmentCalendarIds(long[] appointmentCalendarIds) {
        this.appointmentCalendarIds = appointmentCalendarIds;
    }

    public long[] getMedicationCalendarIds() {
        return medicationCalendarIds;
    }

    public void setMedicationCalendarIds(long[] medicationCalendarIds) {
        this.medicationCalendarIds = medicationCalendarIds;
    }
}
