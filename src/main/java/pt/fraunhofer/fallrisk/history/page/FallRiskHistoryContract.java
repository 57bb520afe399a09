/*
 * Groups the three roles of the history page. HistoryView holds what the presenter can tell the
 * fragment to display or open, HistoryActions holds what the fragment asks of the presenter, and
 * HistoryData supplies one day's values, with setDate called before the getters. The view and
 * action interfaces are package-private, while HistoryData is public so it can be implemented
 * outside this package.
 */
package pt.fraunhofer.fallrisk.history.page;

import java.util.Calendar;

public class FallRiskHistoryContract {

	interface HistoryView {

		public void showAsymmetryDetails(float asymmetry, int risk);
        public void showSpeedDetails(float speed, int speedPercent, int risk);
        public void showActivityDetails(float walk, float kcal, int steps, int rest, float distance ,int risk);
        public void showContent();
		public void setAsymmetryColor(float risk);
		public void setSpeedColor(float risk);
		public void setActivityColor(float risk);

	}

	interface HistoryActions {

		public void refresh();

		public void openAsymmetryDetails();

		public void openSpeedDetails();

		public void openActivityDetails();
	}


	public interface HistoryData {

        void setDate(Calendar calendar);

        float getAsymmetryPercent();

        float getSpeed();

        int getActivityScore();

	public float getTotalDuration();
	public float getAverageSpeed();
	public float getStepCount();
	public int getActivityLevel();

        int getActivityPercent();

        int getSpeedPercent();

        int getAsymmetryScore();

        int getSpeedScore();
	}

}
