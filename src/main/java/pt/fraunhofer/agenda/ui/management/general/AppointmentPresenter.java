/*
 * Holds the editable state of one appointment screen and decides what its view shows, asks for or
 * closes. A presenter is built either from a day for a new appointment or from an existing
 * appointment, and each user action on the view comes back here as a call. Start and end changes
 * take two steps: a date call stores the day in pendingDate and asks the view for a time, and the
 * matching time call completes the change. The duration is kept so that moving the start carries
 * the end along with it.
 */
package pt.fraunhofer.agenda.ui.management.general;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

public class AppointmentPresenter {
    private final ManageAppointmentView view;

    /**
     * Stays null for a new appointment; save passes it on as it is, and cancel uses null to choose
     * the discard question.
     */
    private EventModelAppointment appointment;

    private Calendar startTime;

    private Calendar endTime;

    /**
     * Length of the appointment, kept in step with start and end so that a new start time can
     * shift the end by it.
     */
    private long durationMs;

    // Holds the picked date until the matching time has been picked
    private Calendar pendingDate;

    private String description;

    private String location;

    /**
     * Set only by cancel when edits are found, then passed to openRecurrence by save.
     */
    private boolean changed;

    public AppointmentPresenter(ManageAppointmentView view, long startDate) {
        this.description = "";
        this.location = "";
        this.changed = false;

        this.view = view;
        startTime = Calendar.getInstance();
        startTime.setTimeInMillis(startDate);

        // Keeps the minutes and seconds of startDate but moves the hour to 9, so a day passed at
        // midnight runs from 09:00 to 10:00.
        startTime.set(Calendar.HOUR_OF_DAY, 9);


        endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.HOUR_OF_DAY, 1);
        durationMs = TimeUnit.HOURS.toMillis(1);

        // The description editor opens at once for a new appointment; leaving it leads to
        // setDescription with an empty string, which closes the screen.
        view.editDescription(description);
        view.showStartDate(startTime.getTime());
        view.showEndDate(endTime.getTime());
    }

    public AppointmentPresenter(ManageAppointmentView view, EventModelAppointment appointment) {
        this.description = "";
        this.location = "";
        this.changed = false;

        this.view = view;
        this.appointment = appointment;
        this.startTime = Calendar.getInstance();
        this.endTime = Calendar.getInstance();
        this.startTime.setTimeInMillis(this.appointment.getEventTime());
        this.endTime.setTimeInMillis(this.appointment.getEventEndTime());
        this.durationMs = this.appointment.getDurationMS();
        this.description = this.appointment.getAppointmentDescription();
        this.location = this.appointment.getAppointmentLocation();

        view.showDescription(this.description);
        view.showLocation(this.location);
        view.showStartDate(this.startTime.getTime());
        view.showEndDate(this.endTime.getTime());
        view.showTitle();
    }

    public void onLocationClick() {
        view.editLocation(location);
    }

    public void onDescriptionClick() {
        view.editDescription(description);
    }

    public void onStartDateClick() {
        view.pickStartDate(startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH),
                startTime.get(Calendar.DAY_OF_MONTH));
    }

    public void onEndDateClick() {
        view.pickEndDate(endTime.get(Calendar.YEAR),
                endTime.get(Calendar.MONTH),
                endTime.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * An empty value keeps an existing description. Only when both the new and the stored
     * description are empty does the view close, which ends creation if the first prompt is left
     * blank.
     */
    public void setDescription(String description) {
        if (!description.isEmpty() || !this.description.isEmpty()) {
            if (!description.isEmpty()) {
                this.description = description;
                view.showDescription(description);
            }
        } else {
            view.finish();
        }
    }

    public void setLocation(String location) {
        this.location = location;
        view.showLocation(location);
    }

    /**
     * Works on a copy so startTime stays as it is until setStartTime completes; the time picker
     * opens at the current start hour and minute.
     */
    public void setStartDate(int year, int month, int day) {
        pendingDate = (Calendar) startTime.clone();
        pendingDate.set(Calendar.YEAR, year);
        pendingDate.set(Calendar.MONTH, month);
        pendingDate.set(Calendar.DAY_OF_MONTH, day);

        view.pickStartTime(startTime.get(Calendar.HOUR_OF_DAY),
                startTime.get(Calendar.MINUTE));
    }

    /**
     * Needs a prior setStartDate to fill pendingDate. The end is rebuilt from whole minutes of
     * durationMs, so with a 90-minute duration a start of 10:00 gives an end of 11:30.
     */
    public void setStartTime(int hour, int minute) {
        pendingDate.set(Calendar.HOUR_OF_DAY, hour);
        pendingDate.set(Calendar.MINUTE, minute);

        startTime = (Calendar) pendingDate.clone();
        endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.MINUTE, (int) TimeUnit.MILLISECONDS.toMinutes(durationMs));
        view.showStartDate(startTime.getTime());
        view.showEndDate(endTime.getTime());
    }

    public void setEndDate(int year, int month, int day) {
        pendingDate = (Calendar) endTime.clone();
        pendingDate.set(Calendar.YEAR, year);
        pendingDate.set(Calendar.MONTH, month);
        pendingDate.set(Calendar.DAY_OF_MONTH, day);

        view.pickEndTime(endTime.get(Calendar.HOUR_OF_DAY),
                endTime.get(Calendar.MINUTE));
    }

    /**
     * Needs a prior setEndDate. Only an end strictly after the start is kept and becomes the new
     * duration; with a start of 10:00, an end of 09:30 or 10:00 shows the error and leaves end and
     * duration unchanged.
     */
    public void setEndTime(int hour, int minute) {
        pendingDate.set(Calendar.HOUR_OF_DAY, hour);
        pendingDate.set(Calendar.MINUTE, minute);

        long diff = pendingDate.getTimeInMillis() -
                startTime.getTimeInMillis();

        if (diff > 0) {
            durationMs = diff;
            endTime = (Calendar) pendingDate.clone();
            view.showEndDate(endTime.getTime());
        } else {
            view.showStartEndDateError();
        }
    }

    public void save() {
        view.openRecurrence(appointment,
                description,
                startTime.getTimeInMillis(),
                endTime.getTimeInMillis(),
                location,changed);
    }

    /**
     * With no appointment it asks to discard; if all four fields match the loaded appointment it
     * closes; any difference marks the edit as changed and asks whether to save.
     */
    public void cancel() {
        if (appointment == null) {
            view.confirmDiscard();
        } else if (appointment.getAppointmentDescription().equals(description) &&
                appointment.getAppointmentLocation().equals(location) &&
                appointment.getEventTime() == startTime.getTimeInMillis() &&
                appointment.getEventEndTime() == endTime.getTimeInMillis()) {
            view.finish();
        } else {
            changed = true;
            view.confirmSave();
        }
    }

    public void onSaveConfirmed() {
        save();
    }
}
