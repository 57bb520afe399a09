package pt.fraunhofer.mover.algorithms.adl.activity;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Interface for PhysicalActivity classifier implementations. 
 * A PhysicalActivity classifier should perform a computation on the Feature Extractor computed from vector raw data.
 * The classification result should be one of {INACTIVE, WALK, RUN, TILT}.
 */
public interface PhysicalActivityClassifier {

	/**
	 * Perform physical activity classification on the given features
	 */
	public ADLConstants.PhysicalActivity classify(FeatureExtractor features);

}
