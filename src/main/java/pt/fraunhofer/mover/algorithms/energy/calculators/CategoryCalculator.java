/*
 * Defines a six-level activity ranking and three public entry points, each of which forwards to an
 * abstract hook that a subclass implements. categorizeDaily passes a window of 24 hours and 0
 * minutes. categorizeWeekly passes a span of 7 days. categorizeForPeriod gets its day count from
 * TimeUtils.daysInMonth. The nested enum steps to neighbouring levels and looks levels up by their
 * lowercase label.
 */
package pt.fraunhofer.mover.algorithms.energy.calculators;

import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Abstract category calculator
 */
public abstract class CategoryCalculator {

    /**
     * Constants are declared from least to most active, and getNext and getPrevious follow that
     * order.
     */
    public enum Category {
        SLEEPER("sleeper"),
        SITTER("sitter"),
        LAGGER("lagger"),
        WALKER("walker"),
        MOVER("mover"),
        HYPER("hyper")
        ;

        /**
         * Lowercase label that getCategoryByName matches against; it is separate from Enum.name(),
         * which returns the uppercase constant name.
         */
        public final String name;

        Category(final String name) {
            this.name = name;
        }

        /**
         * Returns null for HYPER, the top level, so callers stepping upward must check for null.
         */
        public Category getNext() {
            if (this.equals(SLEEPER)) {
                return SITTER;
            } else if (this.equals(SITTER)) {
                return LAGGER;
            } else if (this.equals(LAGGER)) {
                return WALKER;
            } else if (this.equals(WALKER)) {
                return MOVER;
            } else if (this.equals(MOVER)) {
                return HYPER;
            }

            return null;
        }

        /**
         * Returns null for SLEEPER, the bottom level.
         */
        public Category getPrevious() {
            if (this.equals(SITTER)) {
                return SLEEPER;
            } else if (this.equals(LAGGER)) {
                return SITTER;
            } else if (this.equals(WALKER)) {
                return LAGGER;
            } else if (this.equals(MOVER)) {
                return WALKER;
            } else if (this.equals(HYPER)) {
                return MOVER;
            }

            return null;
        }

        /**
         * Matching is exact and case-sensitive against the lowercase labels. "Walker", an unknown
         * label or null all give null, since equals(null) is false.
         */
        public static Category getCategoryByName(final String name) {
            if (SLEEPER.name.equals(name)) {
                return SLEEPER;
            } else if (SITTER.name.equals(name)) {
                return SITTER;
            } else if (LAGGER.name.equals(name)) {
                return LAGGER;
            } else if (WALKER.name.equals(name)) {
                return WALKER;
            } else if (MOVER.name.equals(name)) {
                return MOVER;
            } else if (HYPER.name.equals(name)) {
                return HYPER;
            }

            return null;
        }
    }

    /**
     * Calculates the energy category for a daily value. This should be something like normalized
     * energy over the day, the 24h time range is implicit.
     */
    public Category categorizeDaily(final float unit) throws MoverNotCreatedException {
        return this.categorizeOverTime(unit, 24, 0);
    }

    /**
     * Calculates the energy category for a period (e.g. last week average)
     */
    public Category categorizeWeekly(final float unit) throws MoverNotCreatedException {
        return this.categorizeOverDays(unit, 7);
    }

    /**
     * Calculates the energy category for a period
     */
    public Category categorizeForPeriod(final float unit, final int hours, final int days) throws MoverNotCreatedException {
        // The period length comes from TimeUtils.daysInMonth, called with days and then hours. The
        // same hours and days are then forwarded to the hook in that order.
        return this.categorizeOverPeriod(unit, TimeUtils.daysInMonth(days, hours), hours, days);
    }

    /**
     * Receives the span that the value covers as hours plus minutes; the daily path passes 24 and
     * 0.
     */
    protected abstract Category categorizeOverTime(final float normalizedUnit, final int hours, final int minutes) throws MoverNotCreatedException;
    protected abstract Category categorizeOverDays(final float normalizedUnit, final int days) throws MoverNotCreatedException;
    protected abstract Category categorizeOverPeriod(final float normalizedUnit, final int periodDays, final int hours, final int days) throws MoverNotCreatedException;
}
