/*
 * Declares the five algorithm components a caller can ask for: stance classifier, activity
 * classifier, fall thresholds, step analyzer and calorie calculator. Every getter may throw
 * MoverNotCreatedException. UsageAlgorithmProvider, the implementation shown, picks each one from
 * the phone usage reported when the getter is called.
 */
package pt.fraunhofer.mover.algorithms;

import pt.fraunhofer.mover.algorithms.adl.activity.PhysicalActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.features.calorie.CalorieCalculator;
import pt.fraunhofer.mover.algorithms.adl.activity.features.stepcounter.StepAnalyzer;
import pt.fraunhofer.mover.algorithms.adl.stance.StanceClassifier;
import pt.fraunhofer.mover.algorithms.fall.threshold.FallThresholds;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Interface that provides the different algorithms according to the phone usage
 */
public interface AlgorithmProvider {
    StanceClassifier getAdlAlgorithm() throws MoverNotCreatedException;

    PhysicalActivityClassifier getActivityDetector() throws MoverNotCreatedException;

    FallThresholds getFallThresholds() throws MoverNotCreatedException;

    StepAnalyzer getStepCounter() throws MoverNotCreatedException;

    CalorieCalculator getFeatureExtractor() throws MoverNotCreatedException;
}
