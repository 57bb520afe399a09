/*
 * Presenter for a day page. It turns the page day into a millisecond range, starting at the
 * current time for today and at midnight for any other day. That range goes into a single
 * LoadMedicationsTask built once in the constructor. start cancels a load still running and
 * executes again, and stop cancels. The task's callbacks forward results to the view as a list or
 * an empty state.
 */
package pt.fraunhofer.medication.ui.list.page;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.tasks.LoadMedicationsTask;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class MedicationListPagePresenter
        implements LoadMedicationsTask.MedicationsCallback,
        MedicationListPageContract.PagePresenter {

    private final MedicationListPageContract.PageView view;
    private final LoadMedicationsTask loader;

    public MedicationListPagePresenter(TaskSubmitter submitter,
                                       MainThreadPoster poster,
                                       MedicationListPageContract.PageView view,
                                       MedicationHost medicationHost,
                                       MedicationRepository medicationRepository,
                                       Calendar day) {
        this.view = view;

        // Other days cover the whole day; today covers from now until midnight
        Calendar today = Calendar.getInstance();
        // Clones keep the caller's day unchanged while min and max are adjusted.
        Calendar min = (Calendar) day.clone();
        Calendar max = (Calendar) min.clone();
        // Both fields are compared so that the same day-of-year in another year is not taken as
        // today.
        if (day.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)
                || day.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            // Any other day, shown at 15:30, becomes min 00:00 and max 23:59 of that same day.
            min.set(Calendar.HOUR_OF_DAY, 0);
            min.set(Calendar.MINUTE, 0);
            min.set(Calendar.SECOND, 0);
            min.set(Calendar.MILLISECOND, 0);
            max = (Calendar) min.clone();
            max.add(Calendar.DAY_OF_MONTH, 1);
            max.add(Calendar.MINUTE, -1);
        } else {
            // Today at 15:30 keeps min at 15:30, so past doses are left out, and max becomes the
            // next midnight.
            max.add(Calendar.DAY_OF_MONTH, 1);
            max.set(Calendar.HOUR_OF_DAY, 0);
            max.set(Calendar.MINUTE, 0);
            max.set(Calendar.SECOND, 0);
            max.set(Calendar.MILLISECOND, 0);
        }

        loader = new LoadMedicationsTask(submitter, poster,
                medicationHost.isPhotoSupported(), this, medicationRepository,
                min.getTimeInMillis(), max.getTimeInMillis());
    }


    //----------------------------------------------------------------------------------------------
    // Presenter
    //----------------------------------------------------------------------------------------------

    @Override
    public void start() {
        if (loader != null) {
            // A load still running is marked cancelled before a new run starts.
            if (loader.isRunning()) {
                loader.markCancelled();
            }
            loader.execute();
        }
    }

    @Override
    public void stop() {
        if (loader != null && loader.isRunning()) {
            loader.markCancelled();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Callbacks
    //----------------------------------------------------------------------------------------------


    @Override
    public void onLoaded(List<EventModelMedication> data, List<ImageHolder> images) {
        // showList comes first so the spinner and empty view are hidden before the data is shown.
        view.showList();
        view.showMedications(data, images);
    }

    @Override
    public void onEmpty() {
        view.showEmpty();
    }
}
