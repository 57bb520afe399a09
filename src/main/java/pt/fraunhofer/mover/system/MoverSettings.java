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

    boolean isLoggingEnabled();

    boolean isFallDetectionEnabled();

    boolean isFallRiskEnabled();

    boolean isActivityMonitorEnabled();

    boolean isUsageDetectionEnabled();

    InactivityDetector getInactivityDetector();

    InactivityDetector getSecondaryInactivityDetector();

    boolean isEnergyEnabled();

    int getBatchSize();

    boolean isDataSaverEnabled();

    boolean isAutoStartEnabled();
}
