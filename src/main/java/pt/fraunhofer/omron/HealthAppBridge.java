/*
 * Implements NavigationHelper by delegating to companion-app utilities. It builds intents for
 * RecurrenceActivity, converts kilogram weights into the user's chosen unit, formats relative
 * times, starts and stops sound and vibration, and styles the status bar. Each method is a thin
 * call into a static helper, so the class keeps no state of its own.
 */
package pt.fraunhofer.omron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.agenda.domain.recurrence.RecurrenceActivity;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationManager;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.homesmartcompanion.util.units.WeightUnit;
import pt.fraunhofer.omron.domain.NavigationHelper;

public class HealthAppBridge implements NavigationHelper {

    @Override
    public Intent createMainIntent(Context context) {
        // The main and settings screens share RecurrenceActivity and differ only in the
        // RECURRENCE_ID extra: 1 here, 2 for settings.
        Intent broadcast = new Intent(context, RecurrenceActivity.class);
        broadcast.putExtra("RECURRENCE_ID", 1);
        return broadcast;
    }

    @Override
    public Intent createSettingsIntent(Context context) {
        Intent broadcast = new Intent(context, RecurrenceActivity.class);
        broadcast.putExtra("RECURRENCE_ID", 2);
        return broadcast;
    }

    @Override
    public String getWeightUnitAbbrev() {
        // Calls UnitConverter.forUserSettings() on every call instead of caching the unit.
        return UnitConverter.forUserSettings().getWeightUnit().getAbbrev();
    }

    @Override
    public double convertWeight(double weight) {
        // The input is taken as kilograms and narrowed to float before conversion, so precision
        // beyond float is dropped.
        return  UnitConverter.forUserSettings().getWeightUnit().convert((float) weight, WeightUnit.KILOGRAM);
    }

    @Override
    public void startSoundVibration(Context context) {
        SoundVibrationManager.start(context);
    }

    @Override
    public void stopSoundVibration() {
        SoundVibrationManager.stop();
    }

    @Override
    public String getTimeSince(Context context, long time) {
        return GeneralUtils.RelativeTime.getTimeSince(context, time);
    }

    @Override
    public String getTimeUntil(Context context, long timestamp) {
        return GeneralUtils.RelativeTime.getTimeUntil(context, timestamp);
    }

    @Override
    public Intent createIntent(Context context, Class<?> clazz, int... i) {
        // The varargs ints are passed through unchanged.
        return DeviceInfo.buildIntent(context, clazz, i);
    }

    @Override
    public boolean isRunning() {
        // The check short-circuits: the weight app is looked up only when the blood pressure app
        // is not active.
        return  SmartCompanionApplication.getAppsHolder().findApp(AppIds.BLOOD_PRESSURE_APP, false).isActive() ||
                SmartCompanionApplication.getAppsHolder().findApp(AppIds.WEIGHT_APP, false).isActive();
    }

    @Override
    public void applyStandardStatusBar(Activity view) {
        LauncherHelper.applyStandardStatusBar(view);
    }
}
