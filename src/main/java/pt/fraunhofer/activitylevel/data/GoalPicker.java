/*
 * Supplies the onboarding screen with choices for a step goal, a weight-based range and body
 * weight, and stores the chosen goal. Each setter marks onboarding done, writes a fixed goal-type
 * code and the value into the settings, and saves them asynchronously. It then mirrors both into
 * today's day record through saveGoal. Weight is kept in kilograms and converted to and from the
 * user's unit.
 */
package pt.fraunhofer.activitylevel.data;

import android.util.Log;

import java.util.Calendar;

import pt.fraunhofer.activitylevel.ui.onboarding.OnBoardingContract;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.homesmartcompanion.util.units.WeightUnit;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.providers.DailyDataProvider;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class GoalPicker implements OnBoardingContract.GoalSettings
{
    private static final String TAG = "b";
    private final IActivityMonitoringSettings settings;

    public GoalPicker(IActivityMonitoringSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public boolean hasGoals()
    {
        return settings.isOnBoardingDone();
    }

    @Override
    public int getGoalType()
    {
        return settings.getGoalType();
    }

    @Override
    public String[] getStepValues()
    {
        return new String[]{
                "5000", "6000", "7000", "8000",
                "9000", "10000", "11000",
                "12000", "13000", "14000", "15000"
        };
    }

    /**
     * Both bounds are rounded down to a multiple of 10, and the range is filled in steps of 10.
     * For 70 kg, 218 and 437 become 210 and 430, giving 23 values from 210 to 430.
     */
    @Override
    public String[] getCalorieValues()
    {
        int min = estimateGoal(500);
        int max = estimateGoal(1000);
        min = (min / 10) * 10;
        max = (max / 10) * 10;
        String[] result = new String[1 + (max - min) / 10];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = Integer.toString(i * 10 + min);
        }

        return result;
    }

    /**
     * Scales the amount by 1.05 / 7 / 24 and by the stored weight in kilograms, truncating the
     * float result; 500 at 70 kg gives 218.
     */
    private int estimateGoal(int calories)
    {
        return (int) (1.05f * calories / 7 / 24 * SettingsManager.getInstance().getRepository()
                .getPersonalInformationSettings().getWeight());
    }

    @Override
    public void setSteps(int value)
    {
        settings.setOnBoardingDone(true);
        settings.setTypeOfGoal(2);
        settings.setGoalValue(value);
        settings.saveAsync();
        saveGoal(2, value);
    }

    /**
     * Stores type code 3 with the argument as the goal value.
     */
    @Override
    public void setGoalType(int type)
    {
        settings.setOnBoardingDone(true);
        settings.setTypeOfGoal(3);
        settings.setGoalValue(type);
        settings.saveAsync();
        saveGoal(3, type);
    }

    /**
     * Stores type code 1 with a fixed goal value of 150.
     */
    @Override
    public void save()
    {
        settings.setOnBoardingDone(true);
        settings.setTypeOfGoal(1);
        settings.setGoalValue(150);
        settings.saveAsync();
        saveGoal(1, 150);
    }

    @Override
    public float getWeight()
    {
        WeightUnit unit = UnitConverter.forUserSettings().getWeightUnit();
        return unit.convert(SettingsManager.getInstance().getRepository()
                .getPersonalInformationSettings().getWeight(), WeightUnit.KILOGRAM);
    }

    @Override
    public void setWeight(float value)
    {
        WeightUnit unit = UnitConverter.forUserSettings().getWeightUnit();
        SettingsManager.getInstance().getRepository()
                .getPersonalInformationSettings().setWeight(unit.toKilograms(value));
    }

    /**
     * Lists every whole number between 35 kg and 150 kg expressed in the user's unit, with both
     * ends truncated; in kilograms this gives 116 entries.
     */
    @Override
    public String[] getWeightValues()
    {
        WeightUnit unit = UnitConverter.forUserSettings().getWeightUnit();

        int minmum = (int) unit.convert(35.0f, WeightUnit.KILOGRAM);
        int maximum = (int) unit.convert(150.0f, WeightUnit.KILOGRAM);

        String[] result = new String[1 + (maximum - minmum)];
        for (int i = minmum; i <= maximum; i++)
        {
            result[i - minmum] = Integer.toString(i);
        }

        return result;
    }

    /**
     * Writes the goal into the record for the current time. If the provider throws, only a warning
     * is logged, and the settings the caller already wrote stay as they are.
     */
    private void saveGoal(int goalType, int value)
    {
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            DailyGoal dailyGoal = dataProvider.getDayOrCreate(calendar);
            dailyGoal.setGoalValue(value);
            dailyGoal.setGoalType(goalType);
            dailyGoal.save();
        }
        catch (MoverNotCreatedException e)
        {
            Log.w(TAG, "setStepsGoal: could not find the daily record to change the goal");
        }
    }
}
