/*
 * Deletes one medication history event from the repository on the task's thread, then posts
 * onDeleted to the main thread. It reads no cancellation flag, so the callback is posted whenever
 * the deletion call returns.
 */
package pt.fraunhofer.medication.domain.tasks;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class DeleteHistoryEventTask extends BaseTask {
    private final DeleteCallback callback;
    private final MedicationRepository repository;
    private final EventModelMedicationHistory historyEvent;

    public DeleteHistoryEventTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            DeleteCallback callback, MedicationRepository repository,
            EventModelMedicationHistory historyEvent) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.repository = repository;
        this.historyEvent = historyEvent;
    }

    @Override
    public void run() {
        // The event's edit id is the key, and the call is the same deleteMedication used for
        // scheduled medication events.
        repository.deleteMedication(historyEvent.getEventEditId());

        poster.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread through the poster, after the deletion has
                // finished.
                callback.onDeleted();
            }
        });
    }

    public interface DeleteCallback {
        void onDeleted();
    }
}
