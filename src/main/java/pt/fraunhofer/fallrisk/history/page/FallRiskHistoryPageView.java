/*
 * Fragment that shows one day's fall-risk summary as three cards, for asymmetry, speed and
 * activity, and opens a details screen when a card is tapped. newInstance stores the day as
 * milliseconds in the arguments. onCreateView binds the views, labels the cards, shows the spinner
 * and starts a presenter that loads the day's data in the background. Once the data arrives, the
 * presenter colours the cards and calls showContent, and it routes card taps back into the show
 * details methods, which pack values into extras for GenericDetailsActivity.
 */
package pt.fraunhofer.fallrisk.history.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;

import pt.fraunhofer.fallrisk.FallRiskExtras;
import pt.fraunhofer.fallrisk.details.GenericDetailsActivity;
import pt.fraunhofer.fallrisk.history.FallRiskElement;
import pt.fraunhofer.fallrisk.history.FallRiskMoverData;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract.HistoryActions;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract.HistoryView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.mover.DisplayUtils;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

/**
 * this is history fragment view
 */
public class FallRiskHistoryPageView extends Fragment implements HistoryView {

	private static final String TAG = "FallRiskHistoryPageView";
	/**
	 * Argument key under which newInstance stores the day; onCreateView reads it back.
	 */
	private static final String DATE_ARG = TAG + ".DATE";
	/**
	 * A new presenter is created in each onCreateView, so a recreated view also reloads its data.
	 */
	private HistoryActions presenter;

	@BindView(R.id.smiles) RelativeLayout mContent;
	@BindView(R.id.loading_spinner) LoadingSpinner mSpinner;

	@BindView(R.id.asymmetry_card) FallRiskElement mAsymmetryCard;
	@BindView(R.id.speed_card) FallRiskElement mSpeedCard;
	@BindView(R.id.activity_card) FallRiskElement mActivityCard;

	public static FallRiskHistoryPageView newInstance(final Calendar calendar) {
		final FallRiskHistoryPageView view = new FallRiskHistoryPageView();
		Bundle args = new Bundle(1);
		// Only the instant is kept. Time zone and other Calendar settings are not carried over,
		// and onCreateView rebuilds a default Calendar from the stored milliseconds.
		args.putLong(DATE_ARG, calendar.getTimeInMillis());
		view.setArguments(args);
		return view;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fallrisk_history_fragment, container, false);
		ButterKnife.bind(this, root);
		// The cards must be labelled after binding, because the card fields are null until then.
		setupCards();

		// Falls back to the current time when no arguments were set, for example when the fragment
		// was built without newInstance.
		Calendar calendar = Calendar.getInstance();
		Bundle args = getArguments();
		if (args != null)
			calendar.setTimeInMillis(args.getLong(DATE_ARG));

		// The spinner stays visible until the presenter calls showContent after the data has
		// loaded.
		showLoading();

		// Each view gets a fresh FallRiskMoverData and presenter. The presenter passes the data to
		// its loader, which works through BackgroundExecutor and posts results back through
		// MainThreadExecutor.
		presenter = new FallRiskHistoryPresenter(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(), this, new FallRiskMoverData(), calendar);

		presenter.refresh();
		return root;
	}

	public void showLoading() {
		mSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void showContent() {
		mSpinner.setVisibility(View.GONE);
		mContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void showAsymmetryDetails(final float asymmetryPercent, int risk) {
		Intent intent = new Intent(getActivity(), GenericDetailsActivity.class);

		Bundle extras = new Bundle();
		// detailsType tells GenericDetailsActivity which screen to build; this class uses 0 for
		// asymmetry, 1 for speed and 3 for activity.
		extras.putInt(FallRiskExtras.detailsType, 0);
		extras.putFloat(FallRiskExtras.asymmetryValue, asymmetryPercent);
		extras.putInt(FallRiskExtras.asymmetryRisk, risk);
		intent.putExtras(extras);

		startActivity(intent);
	}

	@Override
	public void showSpeedDetails(final float speed, int speedPercent, int risk) {
		Intent intent = new Intent(getActivity(), GenericDetailsActivity.class);

		Bundle extras = new Bundle();
		extras.putInt(FallRiskExtras.detailsType, 1);
		extras.putFloat(FallRiskExtras.speedValue, speed);
		extras.putInt(FallRiskExtras.speedPercent, speedPercent);
		extras.putInt(FallRiskExtras.speedRisk, risk);
		intent.putExtras(extras);
		startActivity(intent);

	}

	@Override
	public void showActivityDetails(final float walk, final float kcal, final int steps, final int rest, float distance, int risk) {
		Intent intent = new Intent(getActivity(), GenericDetailsActivity.class);

		Bundle extras = new Bundle();
		extras.putInt(FallRiskExtras.detailsType, 3);
		extras.putFloat(FallRiskExtras.walkTimeValue, walk);
		extras.putFloat(FallRiskExtras.kcalValue, kcal);
		extras.putInt(FallRiskExtras.stepsValue, steps);
		// The rest percentage is scaled by 0.75 and truncated before it is sent, so 60 becomes 45
		// and 45 becomes 33.
		extras.putInt(FallRiskExtras.restPercentValue, (int) (rest * 0.75f));
		extras.putInt(FallRiskExtras.activityRisk, risk);
		extras.putFloat(FallRiskExtras.distanceValue, distance);

		intent.putExtras(extras);

		startActivity(intent);

	}


	/**
	 * Each tap is forwarded to the presenter, which reads the loaded values and calls back into
	 * the matching show details method.
	 */
	@OnClick(R.id.asymmetry_card)
	public void onAsymmetryClick() {
		presenter.openAsymmetryDetails();
	}

	@OnClick(R.id.speed_card)
	public void onSpeedClick() {
		presenter.openSpeedDetails();
	}

	@OnClick(R.id.activity_card)
	public void onActivityClick() {
		presenter.openActivityDetails();
	}

	private void setupCards() {

		mAsymmetryCard.setText(getString(R.string.asymmetry));
		mAsymmetryCard.setImage(R.drawable.ic_assimetry);

		mSpeedCard.setText(getString(R.string.avg_speed));
		mSpeedCard.setImage(R.drawable.ic_speed_medium);

		mActivityCard.setText(getString(R.string.activity));
		mActivityCard.setImage(R.drawable.ic_running_large);
	}

	@Override
	public void setAsymmetryColor(float risk){
		// Colour calls arrive after a background load, when the fragment may already be detached.
		// Without a Context no colour resource can be resolved, so the call is skipped.
		if (getContext() == null)
			return;
		// DisplayUtils.colorForValue maps the risk score to a colour resource id, which is then
		// resolved against the current Context.
		mAsymmetryCard.setColor(ContextCompat.getColor(getContext(), DisplayUtils.colorForValue(risk)));
	}

	@Override
	public void setSpeedColor(float risk){
		if (getContext() == null)
			return;
		mSpeedCard.setColor(ContextCompat.getColor(getContext(), DisplayUtils.colorForValue(risk)));
	}
	@Override
	public void setActivityColor(float risk){
		if (getContext() == null)
			return;
		mActivityCard.setColor(ContextCompat.getColor(getContext(), DisplayUtils.colorForValue(risk)));
	}

}
