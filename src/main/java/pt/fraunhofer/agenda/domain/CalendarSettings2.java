package pt.fraunhofer.agenda.domain;

/**
 * Appointment and medication calendar ids. Changes made through the setters are persisted by
 * save().
 */
public interface CalendarSettings2 {

    long[] getAppointmentCalendarIds2();

    void setAppointmentCalendarIds2(long[] ids);

    long[] getMedicationCalendarIds2();

    void setMedicationCalendarIds2(long[] ids);

    void save();

}
