/*
 * Read-only report that gives average and total speeds and a min/max EnergyValues pair for each
 * activity state and for the steps, energy, distance, time and summary groups.
 */
package pt.fraunhofer.mover.data.model;

public interface MotionMetrics {

    /**
     * DailyStatistics stores this value as its average risk.
     */
    float getAverageSpeed();

    EnergyValues getWalkingState();

    EnergyValues getRunningState();

    EnergyValues getCyclingState();

    EnergyValues getSittingState();

    EnergyValues getLayingState();

    EnergyValues getStandingState();

    EnergyValues getNotUsingState();

    EnergyValues getPhoneState();

    EnergyValues getTiltingState();

    EnergyValues getUnknownState();

    EnergyValues getIdleState();

    EnergyValues getActiveState();

    float getTotalSpeed();

    EnergyValues getStepsState();

    EnergyValues getEnergyState();

    EnergyValues getDistanceState();

    EnergyValues getTimeState();

    EnergyValues getSummaryState();

}
