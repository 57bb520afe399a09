/*
 * Loads the scheduled medication events between two times and pairs each one with an image, then
 * posts either onLoaded with both lists or onEmpty to the main thread. useNames chooses between
 * the stored picture named after the medication and the photo data carried in each event. The
 * image list is index-aligned with the event list, so entry i of each describes the same
 * medication.
 */
package pt.fraunhofer.medication.domain.tasks;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LoadMedicationsTask extends BaseTask {
    private static final String TAG = "e";
    private final boolean useNames;
    private final MedicationsCallback callback;
    private final MedicationRepository repository;
    private final long startTime;
    private final long endTime;

    public LoadMedicationsTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            boolean useNames, MedicationsCallback callback,
            MedicationRepository repository, long startTime, long endTime) {
        super(taskSubmitter, mainThreadPoster);
        this.useNames = useNames;
        this.callback = callback;
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;

    }

    @Override
    public void run() {
        final List<EventModelMedication> medications = repository.getMedicationsBetween(startTime, endTime);
        // Cancellation is checked only after the query, so a task cancelled while images load
        // still posts a callback.
        if (cancelled)
            return;

        // A null result and an empty list both lead to onEmpty rather than onLoaded.
        if (medications != null && !medications.isEmpty()) {
            final List<ImageHolder> images = new ArrayList<>();
            if(useNames) {
                // With names, every event triggers its own picture lookup, even when several
                // events share a name.
                for (EventModelMedication medication : medications) {
                    images.add(repository.getPictureFromPath(medication.getMedicationName()));
                }
            } else {
                for (EventModelMedication medication : medications) {
                    if (medication.hasMedicationPhoto()) {
                        images.add(repository.getPictureFromData(medication.getMedicationPhoto()));
                    } else {
                        // An empty holder keeps positions aligned. For example, two events where
                        // only the first has a photo give images [photo, empty].
                        images.add(new ImageHolder(null));
                    }
                }
            }

            // The callback runs on the main thread with the lists built here.
            poster.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(medications, images);
                }
            });
        } else {
            poster.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEmpty();
                }
            });
        }
    }

    public interface MedicationsCallback {
        void onEmpty();
        void onLoaded(List<EventModelMedication> medications, List<ImageHolder> images);
    }
}
