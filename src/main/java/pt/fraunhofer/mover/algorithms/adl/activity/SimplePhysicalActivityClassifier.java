/*
 * Labels a window INACTIVE when the magnitude standard deviation is below 0.325 and TILT
 * otherwise, so it never returns WALK or RUN.
 */
package pt.fraunhofer.mover.algorithms.adl.activity;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Simple physical activity classifier.
 */
public class SimplePhysicalActivityClassifier implements PhysicalActivityClassifier {

	@Override
	public ADLConstants.PhysicalActivity classify(FeatureExtractor features) {
		if (isStill(features)) {
			return ADLConstants.PhysicalActivity.INACTIVE;
		}
		return ADLConstants.PhysicalActivity.TILT;
	}

	private boolean isStill(FeatureExtractor features) {
		// The comparison is strict: 0.3 counts as still, but exactly 0.325 does not.
		return features.magnitude.getStdDev() < .325;
	}
}
