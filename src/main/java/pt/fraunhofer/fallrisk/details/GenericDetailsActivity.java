/*
 * Shows one fall-risk metric in detail, chosen by an integer type in the launching intent: 0 is
 * asymmetry, 1 speed, 2 transitions and 3 activity. onCreate inflates the layout and binds the
 * views, then hands the intent to one bind method. That method reads the metric's extras with
 * defaults and calls the matching show method. Each show method fills the title, main value, goal
 * text, meter or image and secondary rows, and a -1 in its key value sends it through
 * showNotEnoughData instead. Icons are coloured through DisplayUtils.colorForValue from a risk
 * value.
 */
package pt.fraunhofer.fallrisk.details;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import pt.fraunhofer.fallrisk.FallRiskExtras;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.SpeedUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.mover.DisplayUtils;
import pt.fraunhofer.mover.ui.MoverDependentActivity;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.smartcompanion.lib.views.FlatMeter;

public class GenericDetailsActivity extends MoverDependentActivity {
    private static final String LOG_TAG = "GenericDetailsActivity";

    @BindView(R.id.title)
    TextView mHeaderTitle;

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.meter_element)
    FlatMeter mFlatMeter;

    @BindView(R.id.main_details_value)
    TextView mMainDetailsValue;
    @BindView(R.id.main_details_objective)
    TextView mMainDetailsObjective;

    /**
     * Holds the labelled rows. Asymmetry and speed set it to INVISIBLE, which keeps its space,
     * while transitions and activity show it.
     */
    @BindView(R.id.secondary_details)
    LinearLayout mSecondaryDetails;

    @BindView(R.id.row_one_label)
    TextView mFirstRowLabel;
    @BindView(R.id.row_one_time)
    TextView mFirstRowValue;

    @BindView(R.id.row_two_label)
    TextView mSecondRowLabel;
    @BindView(R.id.row_two_time)
    TextView mSecondRowValue;

    /**
     * Made visible only by the activity view; the other views leave it as inflated.
     */
    @BindView(R.id.row_three)
    RelativeLayout mThirdRow;
    @BindView(R.id.row_three_label)
    TextView mThirdRowLabel;
    @BindView(R.id.row_three_time)
    TextView mThirdRowValue;

    /**
     * Hidden by the speed no-data path, by transitions and by activity; asymmetry and speed with
     * data leave it as inflated.
     */
    @BindView(R.id.goal_row)
    RelativeLayout mGoalRow;
    @BindView(R.id.goal_value)
    TextView mGoalValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall_risk_details);

        // Must follow setContentView, because the views are looked up in the inflated layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Bundle.getInt returns 0 for a missing key, so a bundle without a detailsType shows
        // asymmetry. Any value outside 0 to 3 leaves the layout as inflated with nothing filled
        // in.
        switch (extras.getInt(FallRiskExtras.detailsType)) {
            case 0:
                bindAsymmetry(intent);
                break;
            case 1:
                bindSpeed(intent);
                break;
            case 2:
                bindTransitions(intent);
                break;
            case 3:
                bindActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the plain image instead of the meter. The value goes through the shared two-decimal
     * formatter, so 12.5 gives 12.5%, while the target is appended as a raw float, so 10 reads as
     * 10.0%.
     */
    private void showAsymmetry(float asymValue, float asymTargetValue, int asymPercent) {
        mHeaderTitle.setText(R.string.asymmetry);
        mSecondaryDetails.setVisibility(View.INVISIBLE);
        mFlatMeter.setVisibility(View.GONE);
        mImage.setVisibility(View.VISIBLE);
        mImage.setImageResource(R.drawable.ic_assimetry_large);

        String asymDetails = FallRiskExtras.getFormatter().format(asymValue) + "%";
        String asymGoal = getString(R.string.goal_below) + asymTargetValue + "%";
        mMainDetailsValue.setText(asymDetails);
        mMainDetailsObjective.setText(asymGoal);

        // -1 is the default from bindAsymmetry when no value was sent. The text was set first, so
        // showNotEnoughData overwrites it with the no-data message.
        if (asymValue == -1)
            showNotEnoughData();
        else
            mImage.setColorFilter(ContextCompat.getColor(this, DisplayUtils.colorForValue(asymPercent)));
    }

    /**
     * percent chooses between the no-data and data layouts, while speedPercent only picks the icon
     * colour; bindSpeed reads them from separate extras.
     */
    private void showSpeed(int percent, float avgSpeed, float avgSpeedTarget, int speedPercent) {

        Drawable speedDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_speed_large);

        // -1 is bindSpeed's default when no speed percent was sent. This path hides the goal and
        // the first two rows and tints the icon grey.
        if (percent == -1) {
            mHeaderTitle.setText(R.string.avg_speed);
            mGoalRow.setVisibility(View.GONE);
            mGoalValue.setVisibility(View.GONE);
            mFirstRowLabel.setVisibility(View.GONE);
            mFirstRowValue.setVisibility(View.GONE);
            mSecondRowLabel.setVisibility(View.GONE);
            mSecondRowValue.setVisibility(View.GONE);

            showNotEnoughData();

            mFlatMeter.setTintedDrawable(speedDrawable, R.color.secondary_grey,
                    GenericDetailsActivity.this);
        } else {
            // Both the speed and its target are converted for the user's speed unit, with
            // KILOMETER_PER_HOUR passed as the second argument, so the 3.5 target is shown in the
            // same unit as the value.
            SpeedUnit unit = UnitConverter.forUserSettings().getSpeedUnit();
            avgSpeed = unit.convert(avgSpeed, SpeedUnit.KILOMETER_PER_HOUR);
            avgSpeedTarget = unit.convert(avgSpeedTarget, SpeedUnit.KILOMETER_PER_HOUR);

            String unitLabel;

            // Any unit other than KILOMETER_PER_HOUR gets the mph label.
            if (unit == SpeedUnit.KILOMETER_PER_HOUR) {
                unitLabel = getString(R.string.km_h);
            } else
                unitLabel = getString(R.string.mph);

            String speedDetails = FallRiskExtras.getFormatter().format(avgSpeed) + unitLabel;
            String objectiveString = getString(R.string.goal_above) + FallRiskExtras.getFormatter().format(avgSpeedTarget) + unitLabel;

            mMainDetailsValue.setText(speedDetails);
            mMainDetailsObjective.setText(objectiveString);
            mHeaderTitle.setText(R.string.avg_speed);
            mSecondaryDetails.setVisibility(View.INVISIBLE);

            // The meter gets percent times 20 as its first argument and the raw percent as its
            // second, so 40 gives 800 and 40.
            mFlatMeter.animateProgress(percent * 20, percent);

            mFlatMeter.setTintedDrawable(speedDrawable, DisplayUtils.colorForValue(speedPercent),
                    GenericDetailsActivity.this);
        }

        // Both branches end with the meter shown and the image hidden, the reverse of the
        // asymmetry view.
        mFlatMeter.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
    }

    /**
     * percent drives the meter and the no-data check, while transitionsPercent tints the icon. The
     * goal text uses targetTotal, which is 70 from bindTransitions.
     */
    private void showTransitions(int percent,
                                 int total,
                                 int fromSit,
                                 int fromStand,
                                 int targetTotal,
                                 float transitionsPercent) {

        mHeaderTitle.setText(R.string.transitions);

        // Tinted by transitionsPercent before the branch; each branch then passes this drawable to
        // the meter with its own colour.
        Drawable transitionsDrawable = getTintedDrawable(transitionsPercent,
                R.drawable.ic_transitions_large);

        // -1 is the bindTransitions default when no percent was sent, and takes the no-data
        // path.
        if (percent == -1) {
            showNotEnoughData();
            mGoalRow.setVisibility(View.GONE);
            mGoalValue.setVisibility(View.GONE);
            mFirstRowLabel.setVisibility(View.GONE);
            mFirstRowValue.setVisibility(View.GONE);
            mSecondRowLabel.setVisibility(View.GONE);
            mSecondRowValue.setVisibility(View.GONE);

            mFlatMeter.setTintedDrawable(transitionsDrawable, R.color.secondary_grey,
                    this);
        } else {
            mHeaderTitle.setText(R.string.transitions);

            mFlatMeter.setVisibility(View.VISIBLE);
            String objectiveString = getString(R.string.more_than_x, String.valueOf(targetTotal));
            mMainDetailsObjective.setText(objectiveString);
            mSecondaryDetails.setVisibility(View.VISIBLE);
            mFlatMeter.animateProgress(percent * 20, percent);

            mMainDetailsValue.setText(String.valueOf(total));
            // Sit transitions go in the second row and stand transitions in the first.
            mSecondRowValue.setText(String.valueOf(fromSit));

            mFlatMeter.setTintedDrawable(transitionsDrawable, DisplayUtils.colorForValue(transitionsPercent),
                    this);

            mFirstRowValue.setText(String.valueOf(fromStand));
            mGoalRow.setVisibility(View.GONE);
        }
        mImage.setVisibility(View.GONE);
    }

    /**
     * Unlike the other views, the meter here tracks steps against a fixed goal of 10000 steps.
     * activityRisk decides between no data and data and sets the icon colour.
     */
    private void showActivity(float walkTimeValue, float kcalValue, int stepsValue,
                              int restPercentValue, float distanceValue, int activityRisk) {
        mHeaderTitle.setText(R.string.activity);

        float activityRiskValue = activityRisk;
        Drawable activityDrawable = getTintedDrawable(activityRiskValue,
                R.drawable.ic_running_large);

        if (activityRisk == -1) {
            showNotEnoughData();
            mGoalRow.setVisibility(View.GONE);
            mGoalValue.setVisibility(View.GONE);
            mFirstRowLabel.setVisibility(View.GONE);
            mFirstRowValue.setVisibility(View.GONE);
            mSecondRowLabel.setVisibility(View.GONE);
            mSecondRowValue.setVisibility(View.GONE);

            mFlatMeter.setTintedDrawable(activityDrawable, R.color.secondary_grey,
                    this);
        } else {
            mFlatMeter.setVisibility(View.VISIBLE);
            mMainDetailsObjective.setVisibility(View.VISIBLE);
            mSecondaryDetails.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
            String objectiveDetails = getString(R.string.more_than_x, String.format(Locale.getDefault(), "%d", 10000)) + getResources().getQuantityString(R.plurals.steps, 10000);
            // The division is done in double and then truncated, so 7500 steps gives 75 and 12000
            // gives 120; the result is not capped at 100.
            int stepsPercent = (int) ((double) stepsValue / 10000 * 100);
            String stepsText = String.format(Locale.getDefault(), "%d %s", stepsValue, getResources().getQuantityString(R.plurals.steps, stepsValue));
            mMainDetailsValue.setText(stepsText);
            mMainDetailsObjective.setText(objectiveDetails);

            mFlatMeter.animateProgress(stepsPercent * 20, stepsPercent);

            mFirstRowLabel.setText(getString(R.string.energy_icon));
            // Energy is truncated to a whole number before the user's energy unit label is
            // appended, so 152.8 shows as 152.
            mFirstRowValue.setText(String.valueOf((int) kcalValue) + " " + UnitConverter.forUserSettings().getEnergyUnitLabel());

            mSecondRowLabel.setText(getString(R.string.activity));
            // Divides by 1000 and then by 60 and truncates, treating the value as milliseconds and
            // showing whole minutes, so 150000 shows as 2 m.
            mSecondRowValue.setText(String.format(Locale.getDefault(), "%d m", (int) (walkTimeValue / 1000 / 60)));

            mThirdRow.setVisibility(View.VISIBLE);
            mThirdRowLabel.setText(R.string.distance);
            // The unit is picked from the size of the value. The value is then converted from
            // meters and shown with one decimal and that unit's abbreviation.
            DistanceUnit distanceUnit = UnitConverter.forUserSettings().
                    getDistanceUnitForValue(distanceValue);
            distanceValue = distanceUnit.convert(distanceValue, DistanceUnit.METER);
            String distanceString = TimeUtils.formatFloat(distanceValue, 1) + " " + distanceUnit.getAbbrev();
            mThirdRowValue.setText(distanceString);

            mGoalRow.setVisibility(View.GONE);

            mFlatMeter.setTintedDrawable(activityDrawable, DisplayUtils.colorForValue(activityRiskValue),
                    this);
        }
    }

    /**
     * A missing asymmetry value defaults to -1, which showAsymmetry turns into the no-data
     * message; the goal of 10 is fixed here.
     */
    private void bindAsymmetry(Intent intent) {
        float asymValue = intent.getFloatExtra(FallRiskExtras.asymmetryValue, -1);
        float asymmetryTarget = 10;
        int asymmetryRisk = intent.getIntExtra(FallRiskExtras.asymmetryRisk, -1);

        showAsymmetry(asymValue, asymmetryTarget, asymmetryRisk);
    }

    /**
     * The speed value defaults to 0 and is never checked; only a missing speed percent of -1 leads
     * to no data. The 3.5 target goes through the same unit conversion as the speed.
     */
    private void bindSpeed(Intent intent) {
        float speed = intent.getFloatExtra(FallRiskExtras.speedValue, 0);
        float targetSpeed = 3.5f;
        int speedPercent = intent.getIntExtra(FallRiskExtras.speedPercent, -1);
        int speedRisk = intent.getIntExtra(FallRiskExtras.speedRisk, -1);

        showSpeed(speedPercent, speed, targetSpeed, speedRisk);
    }

    /**
     * Counts default to 0 and both percent extras default to -1. Only the int percent decides the
     * no-data path, and the target of 70 fills the goal text.
     */
    private void bindTransitions(Intent intent) {
        int sitTransitionsValue = intent.getIntExtra(FallRiskExtras.sitTransitionsValue, 0);
        int standTransitionsValue = intent.getIntExtra(FallRiskExtras.standTransitionsValue, 0);
        int totalTransitionsValue = intent.getIntExtra(FallRiskExtras.totalTransitionsValue, 0);
        int percentTransitionsValue = intent.getIntExtra(FallRiskExtras.percentTransitionsValue, -1);
        float percentTransitionsRisk = intent.getFloatExtra(FallRiskExtras.percentTransitionsRisk, -1);
        int targetValue = 70;

        showTransitions(percentTransitionsValue, totalTransitionsValue,
                sitTransitionsValue, standTransitionsValue, targetValue, percentTransitionsRisk);
    }

    /**
     * Only the -1 default of activityRisk leads to no data; the distance defaults to -1 and the
     * time, energy and steps default to 0.
     */
    private void bindActivity(Intent intent) {
        float walkTimeValue = intent.getFloatExtra(FallRiskExtras.walkTimeValue, 0);
        float kcalValue = intent.getFloatExtra(FallRiskExtras.kcalValue, 0);
        int stepsValue = intent.getIntExtra(FallRiskExtras.stepsValue, 0);
        int restPercentValue = intent.getIntExtra(FallRiskExtras.restPercentValue, -1);
        int activityRisk = intent.getIntExtra(FallRiskExtras.activityRisk, -1);
        float distanceValue = intent.getFloatExtra(FallRiskExtras.distanceValue, -1);

        showActivity(walkTimeValue, kcalValue, stepsValue, restPercentValue,
                distanceValue, activityRisk);
    }

    /**
     * Replaces the main value with the no-data message at a smaller size and hides the goal line.
     * The size is read from a dimension in pixels and set with COMPLEX_UNIT_PX so it is not scaled
     * again.
     */
    private void showNotEnoughData() {
        mMainDetailsValue.setText(R.string.not_enough_data);
        int size = (int) getResources().getDimension(R.dimen.text_plain_running_text_smallest);
        mMainDetailsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mMainDetailsObjective.setVisibility(View.GONE);
    }

    /**
     * mutate gives this drawable its own state, so tinting it does not change other drawables
     * loaded from the same resource. On API 21 and up the drawable is wrapped and tinted with
     * SRC_IN using the colour for value; below that the untinted drawable is returned.
     */
    private Drawable getTintedDrawable(float value, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), drawableRes)
                .mutate();

        Drawable coloredDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coloredDrawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(coloredDrawable, DisplayUtils.colorForValue(value));
            DrawableCompat.setTintMode(coloredDrawable, PorterDuff.Mode.SRC_IN);
        }

        if (coloredDrawable == null)
            coloredDrawable = drawable;

        return coloredDrawable;
    }

    /**
     * Overrides the base activity's flag with true for this screen.
     */
    @Override
    public boolean requiresFallRisk() {
        return true;
    }
}
