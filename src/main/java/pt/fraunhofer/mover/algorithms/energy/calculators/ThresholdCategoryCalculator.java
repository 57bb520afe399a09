package pt.fraunhofer.mover.algorithms.energy.calculators;

import java.util.Map;
import java.util.TreeMap;

import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * This calculator scores the user on an hyperactive scale. The system contains 6 thresholds with
 * increasing values, each threshold is associated with a different score. The final score is
 * calculated by checking if its value is less than the defined threshold, if yes it is assigned to
 * that score.
 */
public class ThresholdCategoryCalculator extends CategoryCalculator {

    /**
     * A TreeMap keeps the keys in ascending order, so iteration meets the lowest threshold first.
     */
    public static final Map<Float, Category> THRESHOLDS;

    static {
        THRESHOLDS = new TreeMap<>();
        THRESHOLDS.put(1.1f, Category.SLEEPER);
        THRESHOLDS.put(1.2f, Category.SITTER);
        THRESHOLDS.put(1.4f, Category.LAGGER);
        THRESHOLDS.put(1.6f, Category.WALKER);
        THRESHOLDS.put(1.8f, Category.MOVER);
        THRESHOLDS.put(2.5f, Category.HYPER); //Technically there is no limit, but just in case
    }

    /**
     * Returns the category of the first threshold strictly above the value. For example, 1.3 gives
     * LAGGER and exactly 1.1 gives SITTER. Values of 2.5 and above fall through to HYPER.
     */
    public Category categoryForValue(final float unit) {

        for (Map.Entry<Float, Category> threshold : THRESHOLDS.entrySet()) {
            if (unit < threshold.getKey()) {
                return threshold.getValue();
            }
        }

        return Category.HYPER;
    }

    public float normalize(final float unit) throws MoverNotCreatedException {
        final float userBaseline = Mover.getInstance().getSettings().getPersonalInfo().getWeightFactor();
        // Divides by the user's energy baseline, so a value equal to the baseline normalizes to
        // 1.0.
        return unit / userBaseline;
    }

    @Override
    protected Category categorizeOverTime(final float normalizedUnit, final int hours, final int minutes) throws MoverNotCreatedException {
        int totalMinutes = 0;
        if (hours != 0 || minutes != 0) {
            totalMinutes = (hours *60) + minutes ;
        }
        // Scales the value to a 24-hour rate. For example, 5 over 12 hours (720 minutes) becomes
        // 10.
        final float averagedValue = totalMinutes == 0 ? normalizedUnit : normalizedUnit * 24 * 60 / totalMinutes;
        final float normalizedValue = normalize(averagedValue);
        return this.categoryForValue(normalizedValue);
    }

    @Override
    protected Category categorizeOverDays(final float normalizedUnit, final int days) throws MoverNotCreatedException {
        // Takes the daily average over the period before normalizing.
        return this.categoryForValue(normalize(normalizedUnit / days));
    }

    @Override
    protected Category categorizeOverPeriod(final float normalizedUnit, final int periodDays, final int days, final int hours) throws MoverNotCreatedException {
        final float normalized = this.normalize(normalizedUnit / periodDays);
        return this.categoryForValue(normalized);
    }
}
