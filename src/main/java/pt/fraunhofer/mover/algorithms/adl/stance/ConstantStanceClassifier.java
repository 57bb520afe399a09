/*
 * Returns the stance fixed at construction for every window. The features argument is never read,
 * so it may be null.
 */
package pt.fraunhofer.mover.algorithms.adl.stance;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * A constant standard implementation of the stance classifier
 */
public class ConstantStanceClassifier implements StanceClassifier {
	ADLConstants.Stance stance;

	public ConstantStanceClassifier(ADLConstants.Stance stance) {
		this.stance = stance;
	}

	@Override
	public ADLConstants.Stance classify(FeatureExtractor features) {
		return stance;
	}

}
