package pt.fraunhofer.agenda.domain;

/**
 * Appointment and medication calendar ids. Changes made through the setters are persisted by
 * save().
 */
public interface CalendarSettings {

    long[] getAppointmentCalendarIds();

    void setAppointmentCalendarIds(long[] ids);

    long[] getMedicationCalendarIds();

    void setMedicationCalendarIds(long[] ids);

    void save();

}
