/*
 * Connects the history fragment to one day's HistoryData. refresh starts a FallRiskHistoryLoader,
 * and when the loader calls onDataLoaded, the presenter keeps the data, colours each card that has
 * a value and reveals the content. The open details methods read from that stored data and pass it
 * to the view, so they rely on onDataLoaded having run first.
 */
package pt.fraunhofer.fallrisk.history.page;

import java.util.Calendar;

import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract.HistoryActions;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract.HistoryData;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract.HistoryView;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryLoader.DataConsumer;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

/**
 * this is history fragment presenter
 */
public class FallRiskHistoryPresenter implements DataConsumer, HistoryActions {

	private static final String TAG = "c";

	private final HistoryView view;
	private final FallRiskHistoryLoader loader;
	/**
	 * Null until onDataLoaded runs, because the constructor's data argument goes only to the
	 * loader.
	 */
	private HistoryData data;


	public FallRiskHistoryPresenter(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster, final HistoryView view, final HistoryData data, final Calendar calendar) {
		this.view = view;
		loader = new FallRiskHistoryLoader(taskSubmitter, mainThreadPoster, data, calendar, this);
	}


    @Override
    public void refresh() {
        // The same loader instance is executed on every refresh.
        loader.execute();
    }

	@Override
	public void openAsymmetryDetails() {
		view.showAsymmetryDetails(data.getAsymmetryPercent(), data.getAsymmetryScore());
	}

	@Override
	public void openSpeedDetails() {
		view.showSpeedDetails(data.getSpeed(), data.getSpeedPercent(), data.getSpeedScore());
	}


	@Override
	public void openActivityDetails() {

		// Values are passed by position: total duration as walk, step count as kcal, activity
		// level as steps, activity percent as rest and average speed as distance.
		view.showActivityDetails(data.getTotalDuration(), data.getStepCount(), data.getActivityLevel(), data.getActivityPercent(), data.getAverageSpeed(), data.getActivityScore());
	}


	@Override
	public void onDataLoaded(HistoryData data) {
		this.data = data;

		// A card is coloured only when its value exists, meaning it is not -1, and the colour
		// comes from the score. For example, an asymmetry percent of 12 with a score of 2 colours
		// the asymmetry card for 2, while a percent of -1 leaves the card uncoloured.
		if (this.data.getAsymmetryPercent() != -1)
			view.setAsymmetryColor(this.data.getAsymmetryScore());

		if (this.data.getSpeed() != -1)
			view.setSpeedColor(this.data.getSpeedScore());

		if (this.data.getActivityScore() != -1)
			view.setActivityColor(this.data.getActivityScore());

		// Called even when every value is missing, so the spinner is hidden after every completed
		// load.
		view.showContent();
	}

}
