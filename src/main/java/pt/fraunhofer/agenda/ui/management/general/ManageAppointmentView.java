/*
 * Lists what the appointment presenter needs from its screen: showing field values, asking the
 * user for text, dates, times and confirmations, and closing. Each pick or edit method is expected
 * to answer later through the matching presenter setter.
 */
package pt.fraunhofer.agenda.ui.management.general;

import java.util.Date;

import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

public interface ManageAppointmentView {
    void showTitle();

    void pickStartTime(int startHour, int startMinute);

    void pickStartDate(int year, int month, int day);

    void showDescription(String description);

    void showStartDate(Date time);

    void openRecurrence(EventModelAppointment appointment, String desc, long appointmentStartTime, long appointmentEndTime, String location, boolean no_rec_edit);

    void showStartEndDateError();

    void pickEndTime(int endHour, int endMinute);

    void pickEndDate(int year, int month, int day);

    void showLocation(String location);

    void showEndDate(Date time);

    void confirmDiscard();

    void editDescription(String description);

    void confirmSave();

    void editLocation(String location);

    /**
     * In the activity this is met by the inherited Activity.finish.
     */
    void finish();
}
