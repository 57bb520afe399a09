/*
 * Provides per-day and per-week activity figures for the home screen, plus a goal level from 0 to
 * 3. Daily getters turn the timestamp into a Calendar, fetch or create that day's DailyGoal record
 * and read one of its fields. They fall back to 0 (30 for the goal value) when no record comes
 * back or MoverNotCreatedException is thrown. Weekly getters sum or average a daily getter over
 * the days from the given day back to Monday. The level is kept as three timestamps in private
 * SharedPreferences, written by setGoalValue and read by getGoalLevel.
 */
package pt.fraunhofer.activitylevel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

import pt.fraunhofer.activitylevel.ui.home.HomeContract;
import pt.fraunhofer.fallrisk.history.FallRiskMoverData;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.providers.DailyDataProvider;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ActivityLevelStore implements HomeContract.ActivityDataSource
{
    private static final String TAG = "a";
    private static final String PREFERENCES_NAME = TAG + ".preferences";

    private static final String FIRST_LEVEL_KEY = TAG + ".first_level_time";
    private static final String SECOND_LEVEL_KEY = TAG + ".second_level_time";
    private static final String THIRD_LEVEL_KEY = TAG + ".third_level_time";

    /**
     * Both fields are null when built with the no-argument constructor; methods that check
     * settings then return 0 or do nothing, which also keeps them from touching the null
     * preferences.
     */
    private final SharedPreferences preferences;
    private final IActivityMonitoringSettings settings;

    public ActivityLevelStore()
    {
        preferences = null;
        settings = null;
    }

    public ActivityLevelStore(Context context, IActivityMonitoringSettings settings)
    {
        preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        this.settings = settings;
    }

    /**
     * For today the goal comes from the settings; for other days it comes from the stored record,
     * where a goal of 0, a missing record or a provider failure gives the default of 30.
     */
    @Override
    public int getGoalValue(long timestamp)
    {
        if (settings == null)
        {
            return 0;
        }

        if (DateUtils.isToday(timestamp))
        {
            return settings.getGoalValue();
        }
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            // When getOrCreateDay returns nothing, a plain getDay lookup is tried before falling
            // back to the default.
            if (dailyGoal == null)
            {
                dailyGoal = dataProvider.getDay(calendar);
                if (dailyGoal == null || dailyGoal.getGoalValue() == 0)
                {
                    return 30;
                }
                else
                {
                    return dailyGoal.getGoalValue();
                }
            }
            else
            {
                Log.d(TAG, "getGoal: " + dailyGoal.getGoalValue());
            }
            return dailyGoal.getGoalValue() == 0 ? 30 : dailyGoal.getGoalValue();
        }
        catch (MoverNotCreatedException e)
        {

        }
        return 30;
    }

    /**
     * Returns a goal type code: the settings' type for today, otherwise the day record's type,
     * with -1 mapped to 0 on the getOrCreateDay path; the getDay fallback returns its type
     * unchanged.
     */
    @Override
    public int getModerateMinutes(long timestamp)
    {
        if (settings == null)
        {
            return 0;
        }

        if (DateUtils.isToday(timestamp))
        {
            return settings.getGoalType();
        }
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            if (dailyGoal == null)
            {
                dailyGoal = dataProvider.getDay(calendar);
                if (dailyGoal == null)
                {
                    return 0;
                }
                else
                {
                    return dailyGoal.getGoalType();
                }
            }
            else
            {
                Log.d(TAG, "getGoalType: " + dailyGoal.getGoalType());
            }
            return dailyGoal.getGoalType() == -1 ? 0 : dailyGoal.getGoalType();
        }
        catch (MoverNotCreatedException e)
        {

        }

        return 0;
    }

    /**
     * Sums the running and walking step counts of the day's record; 0 when there is no record or
     * the provider throws.
     */
    @Override
    public int getVigorousMinutes(long timestamp)
    {
        int result = 0;
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            result = dailyGoal != null ? dailyGoal.getAdls().getRunning().getSteps() +
                    dailyGoal.getAdls().getWalking().getSteps() : 0;
        }
        catch (MoverNotCreatedException ignored)
        {

        }

        return result;
    }

    /**
     * Reads the day record's overall step count.
     */
    @Override
    public int getSteps(long timestamp)
    {
        int result = 0;
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            result = dailyGoal != null ? dailyGoal.getAdls().getStepCount() : 0;
        }
        catch (MoverNotCreatedException ignored)
        {
        }

        return result;
    }

    /**
     * Reads the day record's floor count.
     */
    @Override
    public int getCalories(long timestamp)
    {
        int result = 0;
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            result = dailyGoal != null ? dailyGoal.getAdls().getFloorCount() : 0;
        }
        catch (MoverNotCreatedException ignored)
        {

        }

        return result;
    }

    /**
     * Reads the day record's distance, truncated to an int by the cast.
     */
    @Override
    public int getActiveMinutes(long timestamp)
    {
        int result = 0;
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            result = dailyGoal != null ? (int) dailyGoal.getAdls().getDistance() : 0;
        }
        catch (MoverNotCreatedException ignored)
        {

        }

        return result;
    }

    /**
     * Reads the speed FallRiskMoverData reports for the given date; its -1 value is turned into 0
     * so that weekly sums are not lowered by it.
     */
    @Override
    public float getDistance(long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        FallRiskHistoryContract.HistoryData historyData = new FallRiskMoverData();
        historyData.setDate(calendar);
        float result = historyData.getSpeed();
        if (result == -1)
        {
            result = 0;
        }

        return result;
    }

    /**
     * Adds the walking and running distances of the day's record.
     */
    @Override
    public float getProgress(long timestamp)
    {
        float result = 0;
        try
        {
            DailyDataProvider dataProvider = new DailyDataProvider();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            DailyGoal dailyGoal = dataProvider.getOrCreateDay(calendar);
            result = dailyGoal != null
                    ? dailyGoal.getAdls().getWalking().getDistance()
                            + dailyGoal.getAdls().getRunning().getDistance()
                    : 0;
        }
        catch (MoverNotCreatedException ignored)
        {

        }

        return result;
    }

    /**
     * Feeds each day from the given timestamp back to Monday to getVigorousMinutes and adds the
     * results; the following weekly getters use the same pattern.
     */
    @Override
    public int getTotalMinutes(long timestamp)
    {
        int result = 0;
        long[] weekTimestamps = getWeekTimestamps(timestamp);
        for (long weekTimestamp : weekTimestamps)
        {
            result += getVigorousMinutes(weekTimestamp);
        }

        return result;
    }

    /**
     * Sums getActiveMinutes over the days up to the given one in its week.
     */
    @Override
    public int getWeeklyGoal(long timestamp)
    {
        int result = 0;
        long[] weekTimestamps = getWeekTimestamps(timestamp);
        for (long weekTimestamp : weekTimestamps)
        {
            result += getActiveMinutes(weekTimestamp);
        }

        return result;
    }

    /**
     * Sums getSteps over the same days.
     */
    @Override
    public int getWeeklyMinutes(long timestamp)
    {
        int result = 0;
        long[] weekTimestamps = getWeekTimestamps(timestamp);
        for (long weekTimestamp : weekTimestamps)
        {
            result += getSteps(weekTimestamp);
        }

        return result;
    }

    /**
     * Sums getCalories over the same days.
     */
    @Override
    public int getDailyGoal(long timestamp)
    {
        int result = 0;
        long[] weekTimestamps = getWeekTimestamps(timestamp);
        for (long weekTimestamp : weekTimestamps)
        {
            result += getCalories(weekTimestamp);
        }

        return result;
    }

    /**
     * Averages getDistance over the days from Monday to the given day; on a Wednesday, three
     * values summing to 3.6 give 1.2.
     */
    @Override
    public float getAverageSteps(long timestamp)
    {
        float result = 0;
        long[] weekTimestamps = getWeekTimestamps(timestamp);
        for (long weekTimestamp : weekTimestamps)
        {
            result += getDistance(weekTimestamp);
        }

        AppLog.logDebugWithTag(TAG, "Length: " + weekTimestamps.length);
        return weekTimestamps.length != 0 ? result /= weekTimestamps.length : 0;
    }

    /**
     * Sums getProgress over the week's days without dividing by the day count.
     */
    @Override
    public float getAverageCalories(long timestamp)
    {
        float result = 0;
        long[] weekTimestamps = getWeekTimestamps(timestamp);
        for (long weekTimestamp : weekTimestamps)
        {
            result += getProgress(weekTimestamp);
        }

        return result;
    }

    /**
     * Checks the first, second and third levels in order and returns at the first unmarked one.
     * With goal type 1 at the current moment, a level counts as marked when its timestamp lies
     * after this week's start; with any other type, only when it falls on today. Unset keys read
     * as 0, which is neither, so a fresh store gives 0. With type 1, first and second set this
     * week and third last week, the result is 2.
     */
    @Override
    public int getGoalLevel()
    {
        if (settings == null)
        {
            return 0;
        }

        if (getModerateMinutes(Calendar.getInstance().getTimeInMillis()) == 1)
        {
            if (!isAfterWeekStart(preferences.getLong(FIRST_LEVEL_KEY, 0)))
            {
                return 0;
            }
            else if (!isAfterWeekStart(preferences.getLong(SECOND_LEVEL_KEY, 0)))
            {
                return 1;
            }
            else if (!isAfterWeekStart(preferences.getLong(THIRD_LEVEL_KEY, 0)))
            {
                return 2;
            }
            return 3;
        }
        if (!DateUtils.isToday(preferences.getLong(FIRST_LEVEL_KEY, 0)))
        {
            return 0;
        }
        else if (!DateUtils.isToday(preferences.getLong(SECOND_LEVEL_KEY, 0)))
        {
            return 1;
        }
        else if (!DateUtils.isToday(preferences.getLong(THIRD_LEVEL_KEY, 0)))
        {
            return 2;
        }
        return 3;
    }

    /**
     * Each case applies its own edit. Case 0 clears all three keys in one edit, so getGoalLevel
     * then reads 0. Values outside 0 to 3 change nothing.
     */
    @Override
    public void setGoalValue(int value, long timestamp)
    {
        if (settings == null)
        {
            return;
        }
        // A level also marks every level below it
        switch (value)
        {
            case 3:
                preferences.edit().putLong(THIRD_LEVEL_KEY, timestamp).apply();
            case 2:
                preferences.edit().putLong(SECOND_LEVEL_KEY, timestamp).apply();
            case 1:
                preferences.edit().putLong(FIRST_LEVEL_KEY, timestamp).apply();
            // Reached both by fall-through from case 1 and by unmatched values; case 0 is still
            // matched by its label even though it comes after this one.
            default:
                break;
            case 0:
                preferences.edit().putLong(FIRST_LEVEL_KEY, 0)
                        .putLong(SECOND_LEVEL_KEY, 0)
                        .putLong(THIRD_LEVEL_KEY, 0).apply();
                break;
        }
    }

    /**
     * True only when the timestamp is strictly later than the boundary built below, so a stored 0
     * is never counted.
     */
    private boolean isAfterWeekStart(long timestamp)
    {
        Calendar c = Calendar.getInstance();
        // Weeks are taken to start on Monday whatever the default locale, so this picks the
        // Monday of the current week, also on a Sunday.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // The boundary sits one millisecond past Monday midnight, so a timestamp of exactly Monday
        // 00:00:00.000 counts as before the week.
        c.set(Calendar.MILLISECOND, 1);
        return timestamp > c.getTimeInMillis();
    }

    /** Timestamps of each day from the given one back to the Monday of its week. */
    private long[] getWeekTimestamps(long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        long[] result;
        // The length is the number of days from Monday to this day inclusive. Calendar.SUNDAY is 1
        // and MONDAY is 2, so a Wednesday (4) gives 3 and a Saturday (7) gives 6. A Sunday ends
        // the Monday-based week and needs 7.
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
        {
            result = new long[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        }
        else
        {
            result = new long[7];
        }

        int index = 0;
        // Steps back one day at a time, storing each day until Monday is reached, then stores
        // Monday last; a Wednesday gives {Wed, Tue, Mon}, each keeping the input's time of day.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
        {
            result[index] = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, -1);
            index++;
        }
        result[index] = calendar.getTimeInMillis();
        return result;
    }
}
