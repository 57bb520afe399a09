/*
 * Adapts the app's settings repository, the LiveWear sensor state and subscription features to the
 * MoverSettings interface that Mover reads its configuration from. The repository is fetched once
 * at construction. Each getter reads the current setting on every call, so changes to the settings
 * are seen without recreating the adapter. Several answers are derived from others; for example,
 * phone usage depends on the sensor source.
 */
package pt.fraunhofer.mover.adapters;

import java.util.Locale;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.RangeChecker;
import pt.fraunhofer.mover.algorithms.inactivity.InactivityDetector;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.system.MoverSettings;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfo;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfoProvider;

public class SettingsAdapter implements MoverSettings {

    private final SettingsRepository repository;

    public SettingsAdapter() {

        repository = SettingsManager.getInstance().getRepository();
    }

    /**
     * The external sensor is used only when LiveWear is active and its manager reports a
     * connection; otherwise the phone's own sensors are used.
     */
    @Override
    public MoverConstants.SensorSource getSensorSource() {
        if(LiveWearManager.getInstance().isActive() && LiveWearManager.getInstance().getManager().isConnected())
            return MoverConstants.SensorSource.EXTERNAL_SENSOR;

        return MoverConstants.SensorSource.PHONE;
    }

    @Override
    public MoverConstants.PhoneUsage getPhoneUsage() {
        // Maps the usage spot's name to a PhoneUsage constant after uppercasing it with
        // Locale.ENGLISH, which avoids locale-specific case rules. A name with no matching
        // constant makes valueOf throw IllegalArgumentException. With an external sensor, usage is
        // always GLW.
        if(getSensorSource() == MoverConstants.SensorSource.PHONE )
            return MoverConstants.PhoneUsage.valueOf(repository.getActivityMonitoringSettings().getUsageSpot().toString().toUpperCase(Locale.ENGLISH));
        else
            return MoverConstants.PhoneUsage.GLW;
    }

    @Override
    public MoverConstants.FallDetectorSensibility getFallDetectorSensibility() {
        // The active flag is checked before the ready flag, so active maps to HIGH even when the
        // sensitivity is also ready. Ready alone maps to MEDIUM, and neither maps to LOW.
        if(repository.getActivityMonitoringSettings().getFallDetectionSensitivity().isActive())
            return MoverConstants.FallDetectorSensibility.HIGH;
        else if(repository.getActivityMonitoringSettings().getFallDetectionSensitivity().isReady())
            return MoverConstants.FallDetectorSensibility.MEDIUM;
        return MoverConstants.FallDetectorSensibility.LOW;
    }

    @Override
    public PersonalInfoProvider getPersonalInfo() {

        IPersonalInformationSettings settings = repository.getPersonalInformationSettings();
        int age = settings.getAge();
        // A gender switch that is on maps to MALE; off maps to FEMALE.
        PersonalInfo.Gender gender = settings.getGender().isOn() ? PersonalInfo.Gender.MALE : PersonalInfo.Gender.FEMALE;
        // The int casts truncate, so a height of 172.9 becomes 172.
        int height = (int) settings.getHeight();
        int weight = (int) settings.getWeight();
        int fallsCount = settings.getRecentFalls();

        int medicationsCount =0;
        if (settings.getMedications() == null || settings.getMedications().isEmpty()) {
            medicationsCount =0;
        }
        else {
            // Commas and semicolons both separate medications, so "a, b;c" counts 3. Trailing
            // separators add nothing, so "a;b;" counts 2.
            medicationsCount = settings.getMedications().split("[,;]").length;
        }

        int medicalConditionsCount;
        if (settings.getMedicalConditions() == null || settings.getMedicalConditions().isEmpty()) {
            medicalConditionsCount =0;
        }
        else {
            // Only semicolons separate conditions here, so "a,b" counts as 1.
            medicalConditionsCount = settings.getMedicalConditions().split(";").length;
        }

        return new PersonalInfo(age, height, weight, gender, fallsCount, medicationsCount, medicalConditionsCount);
    }

    @Override
    public boolean isShareActivity() {
        return repository.getPrivacySettings().isShareActivity();
    }

    @Override
    public boolean isFallDetectionEnabled() {
        return repository.getActivityMonitoringSettings().isFallDetectionEnable();
    }

    @Override
    public boolean isFallRiskEnabled() {
        // Fall risk needs both the user setting and a subscription that includes it.
        return repository.getActivityMonitoringSettings().isFallRiskEnable() && SubscriptionFeatures.hasFallRisk();
    }

    @Override
    public boolean isActivityMonitorEnabled() {
        return true;
    }

    @Override
    public boolean isInactivityDetectionEnabled() {
        return repository.getActivityMonitoringSettings().isInactivityDetectionEnable();
    }

    @Override
    public InactivityDetector getInactivityDetector() {
        final RangeChecker dayTime = repository.getActivityMonitoringSettings().getDayTime();
        // The primary inactivity detector is built from the day-time range's minimum, maximum,
        // current value and step.
        return new InactivityDetector(dayTime.getMinValue(), dayTime.getMaxValue(), dayTime.getCurrent(), dayTime.getStep());
    }

    @Override
    public InactivityDetector getSecondaryInactivityDetector() {
        final RangeChecker nightTime = repository.getActivityMonitoringSettings().getNapTime();
        // The secondary detector uses the nap-time range and is used only when
        // isSecondaryInactivityDetectorEnabled returns true.
        return new InactivityDetector(nightTime.getMinValue(), nightTime.getMaxValue(), nightTime.getCurrent(), nightTime.getStep());
    }

    @Override
    public boolean isSecondaryInactivityDetectorEnabled() {
        return repository.getActivityMonitoringSettings().isNapEnabled();
    }

    @Override
    public int getAlertFrequency() {
        return repository.getActivityMonitoringSettings().getAlertFrequency();
    }

    @Override
    public boolean isDataSaverEnabled() {
        return true;
    }

    @Override
    public boolean isMetricUnits() {
        // The result is the suspended flag of the unit system setting.
        return repository.getUnitSystemSettings().getUnitSystem().isSuspended();
    }

    @Override
    public boolean isExternalSensorConnected() {
        // Besides the external source, this checks the LiveWear connection a second time at call
        // time.
        return getSensorSource() == MoverConstants.SensorSource.EXTERNAL_SENSOR && LiveWearManager.getInstance().getManager().isConnected();
    }
}
