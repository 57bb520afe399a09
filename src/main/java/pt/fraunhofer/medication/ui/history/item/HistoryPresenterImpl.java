/*
 * Drives the screen for one medication history entry. The constructor pushes name, schedule with
 * dosage and taken status to the view at once, then starts an asynchronous photo load whose result
 * arrives in onPhotoLoaded. Deletion takes two steps: requestDelete only asks the view to confirm,
 * and confirmDelete starts the delete task, whose onDeleted callback finishes the view. pause
 * flags whichever task is still running as cancelled; the submitter and poster are passed to both
 * tasks.
 */
package pt.fraunhofer.medication.ui.history.item;

import java.util.Calendar;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.domain.tasks.DeleteHistoryEventTask;
import pt.fraunhofer.medication.domain.tasks.LoadMedicationPhotoTask;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class HistoryPresenterImpl implements LoadMedicationPhotoTask.PhotoCallback, DeleteHistoryEventTask.DeleteCallback, HistoryContract.HistoryPresenter {

    private final TaskSubmitter submitter;
    private final MainThreadPoster poster;

    private final HistoryContract.HistoryView view;
    private final MedicationRepository repository;
    private final EventModelMedicationHistory event;

    private final LoadMedicationPhotoTask loadInteractor;
    /**
     * Not final because it exists only after confirmDelete; until then it stays null, which pause
     * checks.
     */
    private DeleteHistoryEventTask deleteInteractor;

    public HistoryPresenterImpl(TaskSubmitter submitter,
                                MainThreadPoster poster,
                                HistoryContract.HistoryView view,
                                MedicationRepository repository,
                                boolean useNetwork,
                                EventModelMedicationHistory event) {

        this.submitter = submitter;
        this.poster = poster;
        this.view = view;
        this.repository = repository;
        this.event = event;

        this.view.showName(this.event.getMedicationName());

        final Calendar calendar = Calendar.getInstance();
        // Treats the event time as epoch milliseconds and wraps it in a Calendar in the device's
        // default time zone so Schedule can format it.
        calendar.setTimeInMillis(this.event.getEventTime());
        this.view.showSchedule(new Schedule(calendar), this.event.getMedicationDosage());
        this.view.showStatus(this.event.isTaken());

        // useNetwork is used only by the photo task.
        loadInteractor = new LoadMedicationPhotoTask(submitter, poster, this, useNetwork, this.repository, this.event);
        loadInteractor.execute();
    }

    @Override
    public void requestDelete() {
        view.showDeleteQuestion();
    }

    @Override
    public void confirmDelete() {
        // Each confirmation builds a new task and overwrites this field, so pause reaches only the
        // latest delete task.
        deleteInteractor = new DeleteHistoryEventTask(submitter, poster, this, repository, event);
        deleteInteractor.execute();
    }

    @Override
    public void pause() {
        // markCancelled only flags the task; how the task reacts to the flag is up to the task
        // itself.
        if (loadInteractor != null && loadInteractor.isRunning()) {
            loadInteractor.markCancelled();
        }
        if (deleteInteractor != null && deleteInteractor.isRunning()) {
            deleteInteractor.markCancelled();
        }
    }

    @Override
    public void onPhotoLoaded(ImageHolder image) {
        view.showPhoto(image);
    }

    @Override
    public void onDeleted() {
        view.finish();
    }
}
