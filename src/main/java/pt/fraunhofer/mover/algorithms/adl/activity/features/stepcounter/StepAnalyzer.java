/*
 * Contract for step detection: analyze returns the step count for a classifier's current window
 * and activity, and the getters expose the peak timestamps and per-step sample segments it found.
 */
package pt.fraunhofer.mover.algorithms.adl.activity.features.stepcounter;

import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityClassifier;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;

public interface StepAnalyzer {

    int analyze(ActivityClassifier classifier, ADLConstants.PhysicalActivity physicalActivity);

    List<Long> getPeakTimes();

    List<List<VectorInfo>> getStepSegments();

}
