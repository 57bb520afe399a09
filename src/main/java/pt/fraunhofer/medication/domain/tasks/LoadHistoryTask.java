/*
 * Loads the medication history events between two times and pairs each one with an image, then
 * posts either onLoaded with both lists or onEmpty to the main thread. useNames chooses whether
 * images come from a stored picture named after the medication or from photo data carried in the
 * event. The two lists stay index-aligned, so images.get(i) belongs to events.get(i).
 */
package pt.fraunhofer.medication.domain.tasks;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LoadHistoryTask extends BaseTask {
    private static final String TAG = "d";
    private final HistoryCallback callback;
    private final boolean useNames;
    private final MedicationRepository repository;
    private final long startTime;
    private final long endTime;

    public LoadHistoryTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster, boolean useNames,
            HistoryCallback callback, MedicationRepository repository, long startTime, long endTime) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.useNames = useNames;
        this.repository = repository;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        final List<EventModelMedicationHistory> events = repository.getHistoryBetween(startTime, endTime);
        // Cancellation is checked only once, after the query, so a task cancelled while images
        // load still posts its callback.
        if (cancelled)
            return;

        // A null result and an empty list both lead to onEmpty.
        if (events != null && !events.isEmpty()) {
            final List<ImageHolder> images = new ArrayList<>();
            if (useNames) {
                // The loop variable is typed as EventModelMedication, which compiles because the
                // history type is a subtype of it. A picture is looked up by name for every event.
                for (EventModelMedication event : events) {
                    images.add(repository.getPictureFromPath(event.getMedicationName()));
                }
            } else {
                for (EventModelMedication event : events) {
                    if (event.hasMedicationPhoto()) {
                        images.add(repository.getPictureFromData(event.getMedicationPhoto()));
                    } else {
                        // An empty holder keeps both lists the same length. For example, three
                        // events where only the second has a photo give images [empty, photo,
                        // empty].
                        images.add(new ImageHolder(null));
                    }
                }
            }

            poster.post(new Runnable() {
                @Override
                public void run() {
                    // The callback receives the same list objects built on the worker thread.
                    callback.onLoaded(events, images);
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

    public interface HistoryCallback {
        void onEmpty();
        void onLoaded(List<EventModelMedicationHistory> events, List<ImageHolder> images);
    }
}
