/*
 * Shows up to five metric rows (icon, value, units) on the back of an activity-level card, and
 * picks which metrics appear from the arguments Bundle that one of three static factories fills.
 * onViewCreated binds the views through ButterKnife, checks which keys are present and calls one
 * of three layout methods. Each layout method hands a slot's icon, value and units views to a
 * per-metric formatter and then makes that slot's container visible. A back button forwards clicks
 * to a Listener set from outside, and onDestroyView releases the bindings when the view hierarchy
 * goes away.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.SpeedUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.mover.utils.TimeUtils;

public class ActivityLevelCardBackFragment extends Fragment {

    /**
     * Prefix for every argument key below; with it the steps key reads
     * "ActivityLevelCardBackFragment.steps".
     */
    private static final String prefix = ActivityLevelCardBackFragment.class.getSimpleName();

    private static final String moderateActivityKey = prefix + ".moderate_activity";
    private static final String vigorousActivityKey = prefix + ".vigorous_activity";
    private static final String stepsKey = prefix + ".steps";
    private static final String caloriesKey = prefix + ".calories";
    private static final String distanceKey = prefix + ".distance";
    private static final String speedKey = prefix + ".speed";

    /**
     * Receives the back-button click; it stays null until setListener is called.
     */
    private Listener listener;
    /**
     * Returned by ButterKnife.bind in onViewCreated and used once in onDestroyView; it is null
     * before binding and after unbinding.
     */
    private Unbinder unbinder;

    /**
     * All five slots follow the same pattern: a container whose visibility is set once the slot is
     * filled, an icon, a value text and a units text. Slot 5 is filled only by the layouts that
     * show five metrics.
     */
    @BindView(R.id.metric1_container) View mMetric1Container;
    @BindView(R.id.metric1_icon) ImageView mMetric1Icon;
    @BindView(R.id.metric1_value) TextView mMetric1ValueView;
    @BindView(R.id.metric1_units) TextView mMetric1UnitsView;

    @BindView(R.id.metric2_container) View mMetric2Container;
    @BindView(R.id.metric2_icon) ImageView mMetric2Icon;
    @BindView(R.id.metric2_value) TextView mMetric2ValueView;
    @BindView(R.id.metric2_units) TextView mMetric2UnitsView;

    @BindView(R.id.metric3_container) View mMetric3Container;
    @BindView(R.id.metric3_icon) ImageView mMetric3Icon;
    @BindView(R.id.metric3_value) TextView mMetric3ValueView;
    @BindView(R.id.metric3_units) TextView mMetric3UnitsView;

    @BindView(R.id.metric4_container) View mMetric4Container;
    @BindView(R.id.metric4_icon) ImageView mMetric4Icon;
    @BindView(R.id.metric4_value) TextView mMetric4ValueView;
    @BindView(R.id.metric4_units) TextView mMetric4UnitsView;

    @BindView(R.id.metric5_container) View mMetric5Container;
    @BindView(R.id.metric5_icon) ImageView mMetric5Icon;
    @BindView(R.id.metric5_value) TextView mMetric5ValueView;
    @BindView(R.id.metric5_units) TextView mMetric5UnitsView;


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_level_back_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before the arguments are read, because the show methods below
        // write to the bound view fields.
        unbinder = ButterKnife.bind(this, view);

        // There are no arguments when the fragment is built with the plain constructor instead of
        // a factory, and then no slot is filled.
        Bundle args = getArguments();
        if (args != null) {
            // The missing key tells which factory method created this fragment
            if (!args.containsKey(moderateActivityKey)) {
                // Only newInstance leaves out the moderate-activity key, so this branch puts
                // steps, calories, distance and speed into slots 1 to 4. The defaults of 0 apply
                // only when a key is missing.
                showBasicMetrics(
                        args.getInt(caloriesKey, 0),
                        args.getInt(stepsKey, 0),
                        args.getFloat(distanceKey, 0.0f),
                        args.getFloat(speedKey, 0.0f));
            } else if (!args.containsKey(caloriesKey)) {
                // Reached when the moderate key exists but calories do not, which matches
                // newInstanceWithSteps.
                showFullMetrics(
                        args.getInt(moderateActivityKey, 0),
                        args.getInt(vigorousActivityKey, 0),
                        args.getInt(stepsKey, 0),
                        args.getFloat(distanceKey, 0.0f),
                        args.getFloat(speedKey, 0.0f));
            } else if (!args.containsKey(stepsKey)) {
                // Reached when the moderate and calories keys exist but steps do not, which
                // matches newInstanceWithCalories. A Bundle holding all three keys matches no
                // branch and leaves every slot unfilled.
                showCaloriesMetrics(
                        args.getInt(moderateActivityKey, 0),
                        args.getInt(vigorousActivityKey, 0),
                        args.getInt(caloriesKey, 0),
                        args.getFloat(distanceKey, 0.0f),
                        args.getFloat(speedKey, 0.0f));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // unbind nulls every bound view field and detaches the back-button listener. Setting
            // unbinder to null afterwards keeps a second onDestroyView from calling unbind again,
            // which would throw.
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Fills four slots in the order steps, calories, distance, speed and never touches slot 5, so
     * that container keeps whatever visibility the layout gives it.
     */
    private void showBasicMetrics(int calories, int steps, float distance,
            float speed) {
        showSteps(mMetric1Icon, mMetric1ValueView, mMetric1UnitsView, steps);
        mMetric1Container.setVisibility(View.VISIBLE);
        showCalories(mMetric2Icon, mMetric2ValueView, mMetric2UnitsView, calories);
        mMetric2Container.setVisibility(View.VISIBLE);
        showDistance(mMetric3Icon, mMetric3ValueView, mMetric3UnitsView, distance);
        mMetric3Container.setVisibility(View.VISIBLE);
        showSpeed(mMetric4Icon, mMetric4ValueView, mMetric4UnitsView, speed);
        mMetric4Container.setVisibility(View.VISIBLE);
    }

    /**
     * Five-slot layout: moderate minutes, vigorous minutes, steps, distance, speed.
     * showCaloriesMetrics differs from it only in slot 3.
     */
    private void showFullMetrics(int activeMinutes, int vigorousMinutes, int steps,
            float distance, float speed) {
        showActivityMinutes(mMetric1Icon, mMetric1ValueView, mMetric1UnitsView, activeMinutes, true);
        mMetric1Container.setVisibility(View.VISIBLE);
        showActivityMinutes(mMetric2Icon, mMetric2ValueView, mMetric2UnitsView, vigorousMinutes, false);
        mMetric2Container.setVisibility(View.VISIBLE);
        showSteps(mMetric3Icon, mMetric3ValueView, mMetric3UnitsView, steps);
        mMetric3Container.setVisibility(View.VISIBLE);
        showDistance(mMetric4Icon, mMetric4ValueView, mMetric4UnitsView, distance);
        mMetric4Container.setVisibility(View.VISIBLE);
        showSpeed(mMetric5Icon, mMetric5ValueView, mMetric5UnitsView, speed);
        mMetric5Container.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as showFullMetrics, except that slot 3 shows calories instead of steps.
     */
    private void showCaloriesMetrics(int activeMinutes, int vigorousMinutes, int calories,
            float distance, float speed) {
        showActivityMinutes(mMetric1Icon, mMetric1ValueView, mMetric1UnitsView, activeMinutes, true);
        mMetric1Container.setVisibility(View.VISIBLE);
        showActivityMinutes(mMetric2Icon, mMetric2ValueView, mMetric2UnitsView, vigorousMinutes, false);
        mMetric2Container.setVisibility(View.VISIBLE);
        showCalories(mMetric3Icon, mMetric3ValueView, mMetric3UnitsView, calories);
        mMetric3Container.setVisibility(View.VISIBLE);
        showDistance(mMetric4Icon, mMetric4ValueView, mMetric4UnitsView, distance);
        mMetric4Container.setVisibility(View.VISIBLE);
        showSpeed(mMetric5Icon, mMetric5ValueView, mMetric5UnitsView, speed);
        mMetric5Container.setVisibility(View.VISIBLE);
    }

    /**
     * The moderate flag only picks the icon; both kinds of minutes use the same units string.
     */
    private void showActivityMinutes(ImageView iconView, TextView valueView, TextView unitsView,
            int minutes, boolean moderate) {
        if (moderate) {
            iconView.setImageResource(R.drawable.ic_activity_moderate_back);
        } else {
            iconView.setImageResource(R.drawable.ic_activity_vigorous_back);
        }
        // Formats with the default locale so the digits follow the user's locale; for example, 45
        // becomes "45" in an English locale.
        valueView.setText(String.format(Locale.getDefault(), "%d", minutes));
        unitsView.setText(R.string.minutes_abbr);
    }

    private void showSteps(ImageView iconView, TextView valueView, TextView unitsView, int steps) {
        iconView.setImageResource(R.drawable.ic_activity_steps_back);
        valueView.setText(String.format(Locale.getDefault(), "%d", steps));
        // The plural form is chosen from the count under the current locale's plural rules, so
        // counts such as 1 and 2500 can get different units text.
        unitsView.setText(getResources().getQuantityText(R.plurals.steps, steps));
    }

    private void showCalories(ImageView iconView, TextView valueView, TextView unitsView, int calories) {
        iconView.setImageResource(R.drawable.ic_activity_calories_back);
        valueView.setText(String.format(Locale.getDefault(), "%d", calories));
        unitsView.setText(R.string.kcal);
    }

    private void showDistance(ImageView iconView, TextView valueView, TextView unitsView,
            float distance) {
        iconView.setImageResource(R.drawable.ic_activity_distance_back);
        // distance is in meters. The unit is chosen from the user's settings and the size of the
        // value, and the meter value is then converted into it and formatted with a precision
        // argument of 1.
        DistanceUnit distanceUnit = UnitConverter.forUserSettings().getDistanceUnitForValue(distance);
        valueView.setText(TimeUtils.formatFloat(distanceUnit.convert(distance, DistanceUnit.METER), 1));
        unitsView.setText(distanceUnit.getAbbrev());
    }

    private void showSpeed(ImageView iconView, TextView valueView, TextView unitsView, float speed) {
        iconView.setImageResource(R.drawable.ic_activity_speed_back);
        SpeedUnit speedUnit = UnitConverter.forUserSettings().getSpeedUnit();
        // speed arrives in kilometers per hour and is converted to the user's configured speed
        // unit. formatFloat gets a precision argument of 2 here, against 1 for distance.
        valueView.setText(TimeUtils.formatFloat(speedUnit.convert(speed, SpeedUnit.KILOMETER_PER_HOUR), 2));
        unitsView.setText(speedUnit.getAbbrev());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * ButterKnife wires this to R.id.back. The click goes straight to the listener, so setListener
     * must have been called before the user can press the button.
     */
    @OnClick(R.id.back) public void onBackClick() {
        listener.onBack();
    }

    /**
     * Callback for the back button on this side of the card.
     */
    public interface Listener {
        void onBack();
    }

    /**
     * Stores calories, steps, distance (meters) and speed (km/h) but no minutes. With this key
     * set, onViewCreated takes the four-metric branch.
     */
    public static ActivityLevelCardBackFragment newInstance(int calories,
            int steps,
            float distance,
            float speed) {
        ActivityLevelCardBackFragment fragment = new ActivityLevelCardBackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(caloriesKey, calories);
        bundle.putInt(stepsKey, steps);
        bundle.putFloat(distanceKey, distance);
        bundle.putFloat(speedKey, speed);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores both minute values with calories and no steps, which selects showCaloriesMetrics.
     */
    public static ActivityLevelCardBackFragment newInstanceWithCalories(int activeMinutes,
            int vigorousMinutes,
            int calories,
            float distance,
            float speed) {
        ActivityLevelCardBackFragment fragment = new ActivityLevelCardBackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(moderateActivityKey, activeMinutes);
        bundle.putInt(vigorousActivityKey, vigorousMinutes);
        bundle.putInt(caloriesKey, calories);
        bundle.putFloat(distanceKey, distance);
        bundle.putFloat(speedKey, speed);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores both minute values with steps and no calories, which selects showFullMetrics.
     */
    public static ActivityLevelCardBackFragment newInstanceWithSteps(int activeMinutes,
            int vigorousMinutes,
            int steps,
            float distance,
            float speed) {
        ActivityLevelCardBackFragment fragment = new ActivityLevelCardBackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(moderateActivityKey, activeMinutes);
        bundle.putInt(vigorousActivityKey, vigorousMinutes);
        bundle.putInt(stepsKey, steps);
        bundle.putFloat(distanceKey, distance);
        bundle.putFloat(speedKey, speed);
        fragment.setArguments(bundle);
        return fragment;
    }
}
