/*
 * Separates STAND from NO_USAGE using raw Y variance and raw X statistics, and never returns SIT
 * or LAY. NO_USAGE results only in two cases. The first is low Y variance with low, near-constant
 * X: min at most 0.2053, mean above -1.767 and standard deviation at most 0.0253. The second is
 * higher Y variance with a raw X range of at most 0.0876.
 */
package pt.fraunhofer.mover.algorithms.adl.stance;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Decision tree stance classifier.
 */
public class StandTreeClassifier implements StanceClassifier {

	@Override
	public ADLConstants.Stance classify(FeatureExtractor features) {
	    if (features.rawY.getVariance() <= 0.010770811699330807) {
			if (features.rawX.getMin() <= 0.20530278980731964) {
				if (features.rawX.getMean() <= -1.7671880722045898)
					return ADLConstants.Stance.STAND;
				else if (features.rawX.getStdDev() <= 0.02528870850801468) {
					if (features.rawY.getVariance() <= 0.009575284086167812) {
						return ADLConstants.Stance.NO_USAGE;
					}
					else {
						return ADLConstants.Stance.NO_USAGE;
					}
				}
				else return ADLConstants.Stance.STAND;
			}
			else return ADLConstants.Stance.STAND;
		}
	    else {
			if (features.rawX.getRange() <= 0.0875970870256424) {
				return ADLConstants.Stance.NO_USAGE;
			}
			else {
				// Both outcomes here are STAND.
				if (features.rawX.getRange() <= 0.11561784893274307)
					return ADLConstants.Stance.STAND;
				else {
					return ADLConstants.Stance.STAND;
				}
			}
		}
	}
}
