/*
 * Loads the image for one history event and posts it to onPhotoLoaded on the main thread. When
 * useName is set, the stored picture named after the medication is used. Otherwise the event's own
 * photo data is decoded if present.
 */
package pt.fraunhofer.medication.domain.tasks;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LoadMedicationPhotoTask extends BaseTask {
    private final PhotoCallback photoCallback;
    private final boolean useName;
    private final MedicationRepository repository;
    private final EventModelMedicationHistory historyEvent;

    public LoadMedicationPhotoTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            PhotoCallback photoCallback, boolean useName, MedicationRepository repository,
            EventModelMedicationHistory historyEvent) {
        super(taskSubmitter, mainThreadPoster);
        this.photoCallback = photoCallback;
        this.useName = useName;
        this.historyEvent = historyEvent;
        this.repository = repository;
    }

    @Override
    public void run() {
        final ImageHolder holder;
        if (useName) {
            holder = repository.getPictureFromPath(historyEvent.getMedicationName());
        } else if (historyEvent.hasMedicationPhoto()) {
            holder = repository.getPictureFromData(historyEvent.getMedicationPhoto());
        } else {
            // Unlike the list tasks, this passes null rather than an empty ImageHolder, so
            // onPhotoLoaded must accept a null holder.
            holder = null;
        }

        // No cancellation check is made, so the callback is posted after every run.
        poster.post(new Runnable() {
            @Override
            public void run() {
                photoCallback.onPhotoLoaded(holder);
            }
        });
    }

    public interface PhotoCallback {
        void onPhotoLoaded(ImageHolder imageHolder);
    }
}
