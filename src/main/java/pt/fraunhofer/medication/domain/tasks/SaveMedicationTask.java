/*
 * Saves a medication by deleting its old events, creating one event per intake time on the start
 * day, reconciling the stored picture, and then posting onSaved or onFailed to the main thread.
 * Deletion comes first, so an edit is stored as new events, and a failed create leaves the old
 * events already removed. Picture changes happen only when the host supports photos. They cover
 * removing the old picture for a new preview, saving the preview, and moving the picture when only
 * the name changed.
 */
package pt.fraunhofer.medication.domain.tasks;

import android.support.v4.util.Pair;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SaveMedicationTask extends BaseTask {
    private static final String TAG = "j";
    private final SaveCallback callback;
    private final MedicationRepository repository;
    private final List<EventModelMedication> medications;
    private final String name;
    private final String pictureBase64;
    private final String recurrence;
    /**
     * Each pair's Schedule gives the hour and minute of one intake, and its string is passed
     * unchanged to createMedication.
     */
    private final List<Pair<Schedule, String>> intakes;
    private final Calendar startDay;
    private final String previewPath;
    private final boolean updatePhoto;
    private final MedicationHost host;

    public SaveMedicationTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            SaveCallback callback, MedicationRepository repository, MedicationHost host, List<EventModelMedication> medications,
            String name, String pictureBase64, String recurrence, List<Pair<Schedule, String>> intakes,
            Calendar startDay, String previewPath, boolean updatePhoto) {
        super(taskSubmitter, mainThreadPoster);
        // Because intakes.size() is evaluated here, a null intake list throws when the task is
        // constructed.
        AppLog.logDebugWithTag(TAG, "SaveMedicationInteractor() called with: " +
                " oldMedications = [" + medications + "]," +
                " name = [" + name + "]," +
                " pictureBase64 = [" + pictureBase64 + "]," +
                " recurrenceString = [" + recurrence + "]," +
                " intakeList = [" + intakes.size() + "]," +
                " startDay = [" + startDay + "]," +
                " previewPathPhoto = [" + previewPath + "]");
        this.callback = callback;
        this.repository = repository;
        this.host = host;
        this.medications = medications;
        this.name = name;
        this.pictureBase64 = pictureBase64;
        this.recurrence = recurrence;
        this.intakes = intakes;
        this.startDay = startDay;
        this.previewPath = previewPath;
        this.updatePhoto = updatePhoto;
    }

    @Override
    public void run() {
        // A null list means there is nothing to replace, so nothing is deleted.
        if (medications != null) {
            // delete all medications (might be recurrent)
            for (EventModelMedication medication : medications) {
                repository.deleteMedication(medication.getEventEditId());
            }
        }

        if (medications != null && medications.size() > 0 && host.isPhotoSupported()) {
            // photo was updated
            if (previewPath != null && !previewPath.isEmpty() && updatePhoto) {
                // The old picture is removed by the old name before the new one is saved under the
                // new name.
                repository.deletePicture(medications.get(0).getMedicationName());
            }
        }

        // The result starts true and is combined with each create, so an empty intake list reports
        // success while creating nothing.
        boolean result = true;
        // The clone keeps the caller's startDay unchanged. The one copy is reused, and each intake
        // overwrites its time. For a start day at 15:42:17 and an intake at 8:30, the event time
        // becomes 08:30:00.000 on that same day.
        Calendar currentDate = (Calendar) startDay.clone();
        for (Pair<Schedule, String> intake : intakes) {
            // Configure the date and send the save request
            currentDate.set(Calendar.HOUR_OF_DAY, intake.first.getHour());
            currentDate.set(Calendar.MINUTE, intake.first.getMinute());
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);

            // The non-short-circuit &= makes every intake get created even after an earlier one
            // fails.
            result &= repository.createMedication(name,
                    pictureBase64,
                    recurrence,
                    currentDate.getTimeInMillis(),
                    intake.second);
        }

        // A new preview is saved under the new name only when updatePhoto is set, so updatePhoto
        // is always true in this call.
        if (updatePhoto && previewPath != null && host.isPhotoSupported()) {
            // update medication photo
            repository.savePicture(previewPath, name, updatePhoto);
        }

        // Covers a rename without a new preview. With old entries present, existing picture data
        // and a changed name, the stored picture moves from the old name to the new one.
        if (host.isPhotoSupported() && previewPath == null && pictureBase64 != null && medications != null && medications.size() > 0 &&
                !medications.get(0).getMedicationName().equals(name)) {
            // medication name changed, but we didn't update the photo
            repository.movePicture(medications.get(0).getMedicationName(), name);
        }

        // Cancellation is checked only after all writes, so a cancelled save has still changed the
        // repository but posts no callback.
        if (cancelled)
            return;

        // Copied into a final local so the posted runnable can read it.
        final boolean succeeded = result;
        poster.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    callback.onSaved();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    public interface SaveCallback {
        void onSaved();
        void onFailed();
    }
}
