package pt.fraunhofer.medication.domain.tasks;

import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Asks the repository about an event and maps the answer to either the taken or the not-taken
 * callback.
 */
public class CheckNameTask extends BaseTask {
    private final TakenCallback callback;
    private final MedicationRepository repository;
    private final String eventId;

    public CheckNameTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster, TakenCallback callback,
            MedicationRepository repository, String eventId) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.repository = repository;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        // A true result from hasNoMedication is reported as taken. Exactly one callback fires
        // unless the task was cancelled.
        final boolean taken = repository.hasNoMedication(eventId);
        if (cancelled)
            return;

        poster.post(new Runnable() {
            @Override
            public void run() {
                if(taken)
                    callback.onTaken();
                else
                    callback.onNotTaken();
            }
        });
    }

    public interface TakenCallback {
        void onTaken();
        void onNotTaken();
    }
}
