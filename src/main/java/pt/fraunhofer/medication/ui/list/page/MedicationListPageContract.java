/*
 * Two sides of a list page: a presenter started and stopped by the page, and a view told to show
 * loaded medications with matching images, or an empty state.
 */
package pt.fraunhofer.medication.ui.list.page;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.image.ImageHolder;

public interface MedicationListPageContract {

    interface PagePresenter {
        void start();
        void stop();
    }

    interface PageView {
        void showList();
        void showMedications(List<EventModelMedication> medications, List<ImageHolder> images);
        void showEmpty();
    }

}
