package pt.fraunhofer.medication.ui.history.list.page;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.domain.tasks.LoadHistoryTask;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class HistoryPresenter implements LoadHistoryTask.HistoryCallback, PageContract.Presenter {
    private final PageContract.PageView view;

    private final LoadHistoryTask loader;


    /**
     * Creates a presenter for a particular day.
     *
     * @param executor Background task executor.
     * @param poster Runs tasks on UI thread.
     * @param view View in question.
     * @param host Provides many of the Medications dependencies.
     * @param medicationRepository To query the database.
     * @param date Will be modified! Pass a copy instead.
     */
    public HistoryPresenter(TaskSubmitter executor, MainThreadPoster poster, PageContract.PageView view,
                            MedicationHost host, MedicationRepository medicationRepository, Calendar date) {
        this.view = view;

        Calendar now = Calendar.getInstance();
        Calendar start = (Calendar) date.clone();
        Calendar end;

        /* Force start and end times to be the first and last minute respectively. */

        if (date.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || date.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            // The requested date is not today
            end = date;

            // For example, 5 March 14:20 gives end 6 March 00:00, start 5 March 00:00, and finally
            // end 5 March 23:59:00.
            end.add(Calendar.DAY_OF_MONTH, 1);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);


            start = (Calendar)end.clone();
            start.add(Calendar.DAY_OF_MONTH, -1);

            end.add(Calendar.MINUTE, -1); // Removes one minute from the last day
        } else {
            // The requested date is today
            end = date;

            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
        }

        loader = new LoadHistoryTask(executor, poster, host.isPhotoSupported(), this,
                medicationRepository, start.getTimeInMillis(), end.getTimeInMillis());
    }


    @Override
    public void start() {
        if (loader != null) {
            // A running load is cancelled before executing again, so only one load delivers
            // results.
            if (loader.isRunning()) {
                loader.markCancelled();
            }

            loader.execute();
        }
    }

    @Override
    public void stop() {
        if (loader != null) {
            if (loader.isRunning()) {
                loader.markCancelled();
            }
        }
    }


    @Override
    public void onLoaded(List<EventModelMedicationHistory> results, List<ImageHolder> images) {
        // showContent comes first, hiding the spinner and empty view before the list is filled.
        view.showContent();
        view.showData(results, images);
    }

    @Override
    public void onEmpty() {
        view.showEmpty();
    }
}
