/*
 * Background task that loads one day's data by calling setDate on the given HistoryData, then
 * posts that same object to the DataConsumer through the main-thread poster. If the task was
 * cancelled during the load, nothing is posted.
 */
package pt.fraunhofer.fallrisk.history.page;

import java.util.Calendar;

import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract.HistoryData;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * this will load the daily mover data async
 */
public  class FallRiskHistoryLoader extends BaseTask {

	private final DataConsumer loader;
	private final HistoryData data;
	private final Calendar calendar;


	public interface DataConsumer {
		void onDataLoaded(HistoryData data);
	}

	public FallRiskHistoryLoader(final TaskSubmitter taskSubmitter, final MainThreadPoster mainThreadPoster, final HistoryData data, final Calendar calendar, DataConsumer loader) {
		super(taskSubmitter, mainThreadPoster);
		this.data = data;
		this.calendar = calendar;
		this.loader = loader;
	}


	@Override
    public void run() {

			data.setDate(calendar);

            // Checked after the load, so a task cancelled while loading never reaches the
            // consumer.
            if (cancelled){
                return;
            }

			// onDataLoaded runs on the main thread through the poster, because the consumer
			// updates views.
			poster.post(new Runnable() {
				@Override
				public void run() {
					loader.onDataLoaded(data);
				}
			});

    }
}
