/*
 * Decides stance from the raw Y range. A range of at most 0.6814 is always NO_USAGE, whichever way
 * the nested thresholds fall, and a wider range is split into STAND or SIT by mean roll. LAY is
 * never returned.
 */
package pt.fraunhofer.mover.algorithms.adl.stance;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Decision tree stance classifier.
 */
public class SitStandTreeClassifier implements StanceClassifier {

	@Override
	public ADLConstants.Stance classify(FeatureExtractor features) {
	    if (features.rawY.getRange() <= 0.681434333324) {
	        if (features.rawY.getRange() <= 0.13603913784) {
	            if (features.rawY.getRange() <= 0.130562752485) {
	                if (features.rawY.getRange() <= 0.129226356745) {
	                    return ADLConstants.Stance.NO_USAGE;
	                }
	                else {	
	                		return ADLConstants.Stance.NO_USAGE;
	                }
	            }
	            else {
	            	return ADLConstants.Stance.NO_USAGE;
	            }
	        }
	        else {
	            if (features.rawX.getIqr() <= 0.0782947093248) {
	                return ADLConstants.Stance.NO_USAGE;
	            }
	            else {
	                return ADLConstants.Stance.NO_USAGE;
	            }
	        }
	    }
	    else {
	        // sitOrStand is public and static, so it can be called without an instance.
	        return sitOrStand(features);
	    }
	}

	// Standing when the mean roll is below 20, sitting otherwise
	public static ADLConstants.Stance sitOrStand(FeatureExtractor features) {
		// The test is strict: a mean roll of 19.9 gives STAND, while exactly 20 gives SIT.
		if (features.roll.getMean() < 20) {
			return ADLConstants.Stance.STAND;
		}
		return ADLConstants.Stance.SIT;
	}

}
