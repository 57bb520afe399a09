/*
 * Declares the activity monitoring settings model: day and nap time ranges as RangeChecker values,
 * on-boarding flags for general and fall-risk setup, and toggles for activity monitoring,
 * inactivity, fall detection and naps. It also covers a goal value and type, fall sensitivity,
 * alert frequency, phone usage and a usage spot.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.StateQuery;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.SettingsMarker;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.RangeChecker;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IActivityMonitoringSettings extends IDatabaseModel {
    public RangeChecker getDayTime();

    public void setOnBoardingDone(boolean onBoardingDone);

    public boolean isOnBoardingDone();

    public boolean isActivityMonitoringEnable();

    public void setActivityMonitoring(boolean isActivityMonitoringEnable);

    /**
     * Named setInactivity, while the flag reader beside it is isInactivityDetectionEnable.
     */
    public void setInactivity(boolean isInactivityDetectionEnable);

    public boolean isInactivityDetectionEnable();

    public void setFallDetection(boolean isFallDetectionEnable);

    public boolean isFallDetectionEnable();

    /**
     * Only a reader is declared for the fall risk flag; no setter for it appears here.
     */
    public boolean isFallRiskEnable();

    public RangeChecker getNapTime();

    public boolean isNapEnabled();

    public int getGoalValue();

    public int getGoalType();

    /**
     * The goal value and type are ints; the type's setter is named setTypeOfGoal and its getter
     * getGoalType.
     */
    public void setGoalValue(int hours);

    public void setTypeOfGoal(int typeOfGoal);

    public void setPhoneUsage(int phoneUsage);

    /**
     * Returns a StateQuery, while setFallSensitivity takes a plain int.
     */
    public StateQuery getFallDetectionSensitivity();

    public int getAlertFrequency();

    public SettingsMarker getUsageSpot();

    public void setFallSensitivity(int value);

    public void setAlertFrequency(int value);

    public void setNapEnabled(boolean enabled);

    public void setFallRiskOnBoardingDone(boolean fallRiskOnBoardingDone);

    public boolean isFallRiskOnBoardingDone();

    public void resetInMemory();
}
