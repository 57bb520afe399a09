/*
 * Declares the medication store: reminder events and their occurrences, taken/not-taken history,
 * and reminder photos, which are saved, moved or deleted by path and loaded as ImageHolder from a
 * path, Base64 data, a URI or the image loader.
 */
package pt.fraunhofer.medication.domain.calendar;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.image.ImageHolder;

public interface MedicationRepository {

    List<EventModelMedication> getMedicationsBetween(long begin, long end);

    EventModelMedication getMedication(long id);

    void movePicture(String oldPhotoPath, String newPhotoPath);

    /**
     * fromImageLoader tells whether path is a plain file path or a URI string.
     */
    void savePicture(String path, String name, boolean fromImageLoader);

    void recordHistory(EventModelMedication medicationRecord, long startTime, boolean taken);

    /**
     * True when the name lookup finds no medication.
     */
    boolean hasNoMedication(String medicationName);

    boolean createMedication(String medicationName, String medicationPhotoPath, String medicationRecurrence, long medicationTime, String medicationDosage);

    List<EventModelMedicationHistory> getHistoryBetween(long begin, long end);

    List<EventModelMedication> getMedicationsByName(String name);

    void deleteMedication(long id);

    void deletePicture(String photoPath);

    ImageHolder getPictureFromPath(String photoPath);

    ImageHolder getPictureFromData(String data);

    ImageHolder getPictureFromUri(String getEventPhoto);

    ImageHolder getPictureFromImageLoader(String getEventPhoto);
}
