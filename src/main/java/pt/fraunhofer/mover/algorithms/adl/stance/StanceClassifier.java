package pt.fraunhofer.mover.algorithms.adl.stance;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Interface for Stance classifier implementations. 
 * A stance classifier should perform a computation on the Feature Extractor computed from vector raw data.
 * The classification result should be one of {NO_USAGE, LAY, STAND, SIT}.
 */
public interface StanceClassifier {
	/**
	 * Perform stance classification on the given features
	 */
	public 	ADLConstants.Stance classify(FeatureExtractor features);
}
