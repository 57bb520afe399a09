package pt.fraunhofer.agenda.domain.recurrence;

import java.util.ArrayList;

import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;

/**
 * This interface defines the view that the RecurrencePresenter will be using.
 */
public interface RecurrenceView {

    /**
     * Displays the number of schedules.
     */
    void setSchedulesCount(int schedulesCount);

    /**
     * Displays the selected repetition option.
     */
    void setRepetitionLabel(String selectedOption);

    /**
     * Toggles the reminder as enabled or disabled.
     *
     * @param isChecked true or false
     * @param animated  will use animations in the transition
     */
    void setToggleState(boolean isChecked, boolean animated);

    /**
     * Displays the start date of the reminder.
     */
    void setStartDateLabel(String string);

    /**
     * Show the view content and hide the loading widget.
     */
    void showContent();

    /**
     * Format an event into a string.
     */
    String formatEvent(EventModel eventModel);

    /**
     * Show a dialog with a list of repetitions to choose from.
     */
    void showOptionDialog(ArrayList<String> options, int selectedIndex);

    /**
     * Open the schedule editor.
     */
    void openScheduleEditor(ArrayList<Schedule> schedules);

    /**
     * Show a dialog where the user can choose the start date of the recurrence.
     */
    void showDatePicker(int year, int month, int day);

    /**
     * Close the view.
     */
    void close();

    /**
     * Show a warning dialog. The user is informed that the schedules are in the past.
     */
    void showPastScheduleWarning();

    /**
     * Shows a warning dialog. The user is informed that no schedules are set to warn.
     */
    void showNoSchedulesWarning();

    /**
     * Shows a warning dialog. The user is informed that the day of the recurrence is in the past.
     */
    void showPastDateWarning();

    /**
     * Shows a dialog where the user can choose to save or discard the changes.
     */
    void confirmSaveChanges();

    /**
     * Builds a list of recurrence options based on {@code day}.
     */
    ArrayList<String> buildRepetitionOptions(int day);
}
