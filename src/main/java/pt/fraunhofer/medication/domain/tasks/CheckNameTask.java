package pt.fraunhofer.medication.domain.tasks;

import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Asks the repository whether a medication name is in use and maps the answer to either the
 * name-free or the name-exists callback.
 */
public class CheckNameTask extends BaseTask {
    private final NameCallback callback;
    private final MedicationRepository repository;
    private final String name;

    public CheckNameTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster, NameCallback callback,
            MedicationRepository repository, String name) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.repository = repository;
        this.name = name;
    }

    @Override
    public void run() {
        // A true result from hasNoMedication is reported as a free name. Exactly one callback fires
        // unless the task was cancelled.
        final boolean free = repository.hasNoMedication(name);
        if (cancelled)
            return;

        poster.post(new Runnable() {
            @Override
            public void run() {
                if(free)
                    callback.onNameFree();
                else
                    callback.onNameExists();
            }
        });
    }

    public interface NameCallback {
        void onNameFree();
        void onNameExists();
    }
}
