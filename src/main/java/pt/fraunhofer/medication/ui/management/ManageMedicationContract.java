package pt.fraunhofer.medication.ui.management;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.domain.image.ImageHolder;

/**
 * Contract between the medication management screen and its presenter.
 */
public interface ManageMedicationContract {

    /**
     * Receives user actions and picker or dialog results from the view.
     */
    interface Presenter {

        void onNextClicked();

        void onCancelClicked();

        void onBackPressed();

        void onPause();

        void onNameClicked();

        void onDosageClicked();

        void onDiscardConfirmed();

        void editSchedule(Pair<Schedule, String> repetition);

        void onNoSchedules();

        void onRepeatedScheduleWarning();

        void onNameExists();

        void onPastReminderDate();

        void onDeleteConfirmed();

        void onSaveConfirmed();

        /**
         * The setters below receive values returned by the pickers and text inputs that the view
         * launched.
         */
        void setName(String name);

        void setDate(int year, int month, int day);

        void selectRepetition(int checkedRadioPosition);

        void setReminderUri(String stringExtra);

        void setDosage(String stringExtra);

        void setTimeOfDay(int hour, int minute);

        void setDescription(String userInput);

        /**
         * true for the positive answer, false for the negative one.
         */
        void onSaveChangesAnswer(boolean answer);
    }

    /**
     * Implemented by ManageMedicationActivity.
     */
    interface View {
        /**
         * Matches Activity.finish, so an activity satisfies it without overriding.
         */
        void finish();
        void showReminderPicker();

        void showRepetitionPicker(ArrayList<String> repetitions, int checkedRadioPosition);

        void finishWithMedication(EventModelMedication medication);

        void showDate(Date date);

        void showName(String name);

        void showDosage(String dosage);

        void showPhoto(ImageHolder photo);

        void showMedication(List<Pair<Schedule, String>> repetitions, ImageHolder photo, String medName, String medDosage, long startDate);
        void showNameInput(String keyboardName);

        void showDatePicker(int year, int month, int day);

        void showTimePicker();

        void showDosageInput();

        void addSchedule(Schedule repetition, String repetitionText, int id);

        void showRepetition(int repId);

        /**
         * Formatting needs a Context, so the view produces one text per recurrence.
         */
        List<String> getScheduleTexts(long startTime ,RecurrenceModel[] events);

        void showSaveButton();

        void showLoading();

        void showEditMode();

        void showCreateMode();

        void showSaveDialog(boolean manualSync);

        void showDeleteDialog();

        void showSaveChangesDialog();

        void showDiscardDialog();

        void showNoSchedulesDialog();

        void showRepeatedScheduleDialog();

        void showNameExistsDialog();

        void showPastDateDialog();
    }
}
