/*
 * Picks the display units for distance, speed, weight and energy from one SI or imperial choice.
 * forUserSettings is the only way to build an instance and decides that choice from the
 * subscription features and the stored unit-system setting; the getters then map the choice to a
 * DistanceUnit, SpeedUnit or WeightUnit constant, or to a localized energy label.
 */
package pt.fraunhofer.homesmartcompanion.util.units;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

/**
 * Unit converter class
 */
public class UnitConverter {

    public enum UnitsType {
        SI,
        IMPERIAL
    }

    /**
     * The distance scale to utilize for converting a distance value
     */
    public enum DistanceScale {
        LARGE,
        MEDIUM,
        SMALL
    }

    /**
     * Set once by the private constructor; every getter branches on it, treating anything other
     * than SI as imperial.
     */
    private UnitsType units = UnitsType.SI;

    private UnitConverter(UnitsType units) {
        this.units = units;
    }

    /**
     * Creates a unit converter for the user's unit settings
     */
    public static UnitConverter forUserSettings() {
        // Checked before the settings repository, so that repository is only read for premium
        // subscriptions.
        if (!SubscriptionDefaults.features.isPremium()) {
            // Non-premium users always use SI
            return new UnitConverter(UnitsType.SI);
        }
        // A premium user gets SI when the unit-system setting reports isSuspended() and IMPERIAL
        // otherwise.
        if (SettingsManager.getInstance().getRepository().getUnitSystemSettings().getUnitSystem().isSuspended()) {
            return new UnitConverter(UnitsType.SI);
        } else {
            return new UnitConverter(UnitsType.IMPERIAL);
        }
    }

    public WeightUnit getWeightUnit() {
        return units == UnitsType.SI ? WeightUnit.KILOGRAM : WeightUnit.POUND;
    }

    public SpeedUnit getSpeedUnit() {
        return units == UnitsType.SI ? SpeedUnit.KILOMETER_PER_HOUR : SpeedUnit.MILE_PER_HOUR;
    }

    /**
     * Returns the distance unit that matches the specified distance scale
     */
    public DistanceUnit getDistanceUnit(DistanceScale scale) {
        // A null scale makes the switch throw NullPointerException; MEDIUM is covered by the
        // default branch.
        switch (scale) {
            case LARGE: return getLargeDistanceUnit();
            case SMALL: return getSmallDistanceUnit();
            default: return getMediumDistanceUnit();
        }
    }

    /**
     * Returns the distance unit that matches the specified distance
     */
    public DistanceUnit getDistanceUnitForValue(float value) {
        // The value is compared as given, with no unit conversion: 1500 picks the large unit (km
        // or mi), 50 the medium one (m or yd), and 3 or less, including exactly 3 and negatives,
        // the small one (cm or in); exactly 1000 is still medium.
        if (value > 1000) {
            return getDistanceUnit(DistanceScale.LARGE);
        } else if (value > 3) {
            return getDistanceUnit(DistanceScale.MEDIUM);
        }
        return getDistanceUnit(DistanceScale.SMALL);
    }

    private DistanceUnit getSmallDistanceUnit() {
        return units == UnitsType.SI ? DistanceUnit.CENTIMETER : DistanceUnit.INCH;
    }

    private DistanceUnit getLargeDistanceUnit() {
        return (units == UnitsType.SI) ? DistanceUnit.KILOMETER : DistanceUnit.MILE;
    }

    private DistanceUnit getMediumDistanceUnit() {
        return (units == UnitsType.SI) ? DistanceUnit.METER : DistanceUnit.YARD;
    }

    public String getEnergyUnitLabel() {
        if (units == UnitsType.SI) {
            // The label text comes from the app's string resources through the application
            // context, so it follows the device locale.
            return SmartCompanionApplication.getAppContext().getString(R.string.kcal);
        }
        return SmartCompanionApplication.getAppContext().getString(R.string.cal);
    }

}
