/*
 * Loads all events stored under one medication name, together with a single image taken from the
 * first event, and posts both to the main thread. The image rule matches the list tasks: a name
 * lookup when useName is set, else the event's photo data, else an empty holder.
 */
package pt.fraunhofer.medication.domain.tasks;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LoadMedicationTask extends BaseTask {
    private final MedicationCallback callback;
    private final MedicationRepository repository;
    private final String medicationId;
    private final boolean useName;

    public LoadMedicationTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            MedicationCallback callback, MedicationRepository repository,
            boolean useName, String medicationId) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.repository = repository;
        this.medicationId = medicationId;
        this.useName = useName;
    }

    @Override
    public void run() {
        // The medicationId field is passed as the name to look up.
        final List<EventModelMedication> medications = repository.getMedicationsByName(medicationId);
        if (cancelled)
            return;

        final ImageHolder holder;
        // medications.get(0) runs on this thread, so a null or empty result throws here and no
        // callback is posted.
        if (useName) {
            holder = repository.getPictureFromPath(medications.get(0).getMedicationName());
        } else if (medications.get(0).hasMedicationPhoto()) {
            holder = repository.getPictureFromData(medications.get(0).getMedicationPhoto());
        } else {
            // An empty holder rather than null, so onLoaded always receives a non-null holder.
            holder = new ImageHolder(null);
        }

        poster.post(new Runnable() {
            @Override
            public void run() {
                // All returned events are passed on, while the image reflects only the first.
                callback.onLoaded(medications, holder);
            }
        });
    }

    public interface MedicationCallback {
        void onLoaded(List<EventModelMedication> medications, ImageHolder holder);
    }
}
