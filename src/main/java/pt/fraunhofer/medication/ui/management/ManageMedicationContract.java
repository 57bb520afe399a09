/*
 * Defines the two sides of the medication management screen. The Presenter receives user events,
 * picker results and dialog answers, and the View exposes display updates, mode switches, pickers
 * and dialogs for the presenter to call back.
 */
package pt.fraunhofer.medication.ui.management;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.domain.image.ImageHolder;

public interface ManageMedicationContract {

    /**
     * Called by the view on clicks, lifecycle events and activity results; the setters take values
     * returned by the pickers and inputs.
     */
    interface Presenter {

        void onNextClicked();

        void onCancelClicked();

        void onBackPressed();

        void onPause();

        void onAddScheduleClicked();

        void onNameClicked();

        void onPhotoClicked();

        /**
         * Receives the adapter's pair of a schedule and its label.
         */
        void removeSchedule(Pair<Schedule, String> repetition);

        void onStartDayClicked();

        void onRepetitionClicked();

        void onDeleteConfirmed();

        void onDiscardConfirmed();

        void onOpenExistingConfirmed();

        void onOpenExistingDeclined();

        void setName(String name);

        /**
         * The values arrive exactly as the date dialog returned them.
         */
        void setDate(int year, int month, int day);

        void selectRepetition(int checkedRadioPosition);

        void setPhotoUri(String stringExtra);

        void setPhotoPath(String stringExtra);

        void setTimeOfDay(int hour, int minute);

        void setDosage(String userInput);

        /**
         * true when the save-changes question is confirmed, false when it is answered negatively.
         */
        void onSaveChangesAnswer(boolean answer);
    }

    interface View {
        /**
         * Declared so the presenter can close the screen; Activity.finish fulfils it.
         */
        void finish();
        void showPhotoPicker();

        void showRepetitionPicker(ArrayList<String> repetitions, int checkedRadioPosition);

        void finishWithMedication(EventModelMedication medication);

        void showDate(Date date);

        void showName(String name);

        void showRepetition(String repetition);

        void showPhoto(ImageHolder photo);

        void showMedication(List<Pair<Schedule, String>> schedules, ImageHolder photo, String medName, String repetition, long startDate);
        void showNameInput(String keyboardName);

        void showDatePicker(int year, int month, int day);

        void showTimePicker();

        void showDosageInput();

        /**
         * The id passed here is the one removeSchedule later takes to remove the row.
         */
        void addSchedule(Schedule repetition, String repetitionText, int id);

        void removeSchedule(int repId);

        /**
         * The only member of View that returns a value, so the presenter can build repetition
         * labels from a start time and recurrence models.
         */
        List<String> getRepetitionLabels(long startTime ,RecurrenceModel[] events);

        void showSchedulesMode();

        void showLoading();

        void showSavedMode();

        void showDetailsMode();

        void showNoSyncDialog(boolean modify);

        void showDeleteDialog();

        void showSaveChangesDialog();

        void showDiscardDialog();

        void showNoSchedulesDialog();

        void showRepeatedScheduleDialog();

        void showNameExistsDialog();

        void showPastDateDialog();
    }
}
