/*
 * Declares the two sides of a history item screen: a view that only displays what it is given and
 * can finish itself, and a presenter that receives delete requests, delete confirmation and pause
 * from the view.
 */
package pt.fraunhofer.medication.ui.history.item;

import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.domain.image.ImageHolder;

public interface HistoryContract {

    interface HistoryView {

        void showPhoto(ImageHolder bitmap);

        void showName(String medicationName);

        void showSchedule(Schedule schedule, String medicationDosage);

        void showDeleteQuestion();

        void finish();

        void showStatus(boolean isTaken);

    }

    interface HistoryPresenter {

        void confirmDelete();

        void requestDelete();

        void pause();

    }

}
