/*
 * Links a history page's presenter, which the fragment starts and stops, with a view that shows
 * either results or an empty state.
 */
package pt.fraunhofer.medication.ui.history.list.page;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.image.ImageHolder;

public interface PageContract {
    interface Presenter {
        void start();
        void stop();
    }

    interface PageView {
        void showData(List<EventModelMedicationHistory> data, List<ImageHolder> images);
        void showContent();
        void showEmpty();
    }
}
