/*
 * Immutable-style holder for two int values, set once through the constructor; the class exposes
 * no getters.
 */
package pt.fraunhofer.homesmartcompanion.couch.util;

/**
 * A pair of integers.
 */
public class IntPair {
    private int first;
    private int second;

    public IntPair(final int first, final int second) {
        setValues(first, second);
    }

    private void setValues(final int first, final int second) {
        this.first = first;
        this.second = second;
    }

}
