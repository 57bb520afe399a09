/*
 * Deletes every given medication event, optionally removes the stored picture, and posts onDeleted
 * to the main thread. Only one picture is removed, looked up by the first entry's name, so entries
 * under other names in the list keep their pictures.
 */
package pt.fraunhofer.medication.domain.tasks;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class DeleteMedicationsTask extends BaseTask {
    private final DeleteCallback callback;
    private final MedicationRepository repository;
    private final List<EventModelMedication> medications;
    private final MedicationHost host;

    public DeleteMedicationsTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
                   DeleteCallback callback, MedicationRepository repository, MedicationHost host,
                   List<EventModelMedication> medications) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.repository = repository;
        this.host = host;
        this.medications = medications;
    }

    @Override
    public void run() {
        // Each event is removed by its edit id. An empty list deletes nothing here.
        for (EventModelMedication medication : medications) {
            repository.deleteMedication(medication.getEventEditId());
        }

        // With photo support, medications.get(0) runs here, so an empty list throws before any
        // callback is posted.
        if(host.isPhotoSupported())
            repository.deletePicture(medications.get(0).getMedicationName());

        // There is no cancellation check, so onDeleted is posted once the deletions return.
        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeleted();
            }
        });
    }

    public interface DeleteCallback {
        void onDeleted();
    }
}
