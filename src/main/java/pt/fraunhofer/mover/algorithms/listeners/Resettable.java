/*
 * Declares a single reset method that takes no arguments and returns nothing.
 */
package pt.fraunhofer.mover.algorithms.listeners;

public interface Resettable {
    void reset();
}
