/*
 * Exposes a minimum and a maximum float value, with no setters.
 */
package pt.fraunhofer.mover.data.model;

public interface EnergyValues {

    float getMin();
    float getMax();

}
