/*
 * Stores one day's fall risk as a float value plus the MotionMetrics report behind it, both
 * replaceable, with the day, month and year it belongs to and a JSON form of the risk.
 */
package pt.fraunhofer.mover.data.model.records;

import pt.fraunhofer.mover.data.model.MotionMetrics;

public interface FallRiskRecord {

    String getRiskJSON();

    float getRiskValue();

    void setRiskValue(float riskValue);

    MotionMetrics getFallRiskReport();

    void updateFallRiskReport(MotionMetrics fallRiskReport);

    int getDay();

    int getMonth();

    int getYear();

}
