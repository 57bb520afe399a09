/*
 * Contract for one weight reading and its timestamp; Serializable so it can travel as an Intent
 * extra.
 */
package pt.fraunhofer.omron.domain.pojo;

import java.io.Serializable;

public interface IWeightMeasure extends Serializable
{
    void setWeight(double weight);

    double getWeight();

    long getMeasureTimestamp();

    void setMeasureTimestamp(long measureTimestamp);

}
