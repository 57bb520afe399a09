package pt.fraunhofer.mover.system;

import pt.fraunhofer.mover.algorithms.inactivity.InactivityDetector;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfoProvider;

/**
 * Mover.startComponents reads these flags. Fall detection, activity monitor, fall risk and data
 * saver each start only when their flag is true.
 */
public interface MoverSettings {

    MoverConstants.SensorSource getSensorSource();

    MoverConstants.PhoneUsage getPhoneUsage();

    MoverConstants.FallDetectorSensibility getFallDetectorSensibility();

    PersonalInfoProvider getPersonalInfo();

    boolean isFallDetectionEnabled();

    boolean isFallRiskEnabled();

    boolean isActivityMonitorEnabled();

    boolean isInactivityDetectionEnabled();

    /** The active-day window: activity outside it is not watched for inactivity. */
    InactivityDetector getInactivityDetector();

    /** The nap window, watched only when {@link #isSecondaryInactivityDetectorEnabled()}. */
    InactivityDetector getSecondaryInactivityDetector();

    boolean isSecondaryInactivityDetectorEnabled();

    /** Hours without activity before an inactivity alert. */
    int getAlertFrequency();

    boolean isDataSaverEnabled();

    boolean isShareActivity();

    boolean isExternalSensorConnected();

    boolean isMetricUnits();
}
