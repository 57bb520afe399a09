/*
 * Exposes min, max, current and step values, plus a bounds check that takes all four.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface RangeChecker {
    int getMinValue();

    boolean isWithinBounds(int minValue, int maxValue, int current, int step);

    int getMaxValue();

    int getCurrent();

    int getStep();
}
