package pt.fraunhofer.medication.domain.tasks;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Loads the first event stored under the given name and passes it to the callback.
 */
public class LoadEventTask extends BaseTask {
    private final EventCallback callback;
    private final MedicationRepository repository;
    private final String medicationName;

    public LoadEventTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster, EventCallback callback,
            MedicationRepository repository, String medicationName) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.repository = repository;
        this.medicationName = medicationName;
    }

    @Override
    public void run() {
        // The name is looked up. get(0) runs inside the posted runnable, so an empty
        // result fails there rather than in this task.
        final List<EventModelMedication> medications = repository.getMedicationsByName(medicationName);
        if (cancelled)
            return;

        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(medications.get(0));
            }
        });
    }

    public interface EventCallback {
        void onLoaded(EventModelMedication event);
    }
}
