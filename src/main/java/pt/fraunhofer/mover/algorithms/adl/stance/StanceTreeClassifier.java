/*
 * Decides stance from the raw Y range and the mean pitch. Very small ranges (at most 0.1292) and
 * wide ones (above 0.6814) go to the pitch split between LAY and STAND, while ranges in between
 * are NO_USAGE. SIT is never returned.
 */
package pt.fraunhofer.mover.algorithms.adl.stance;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Decision tree stance classifier.
 */
public class StanceTreeClassifier implements StanceClassifier {

	@Override
	public ADLConstants.Stance classify(FeatureExtractor features) {
	    if (features.rawY.getRange() <= 0.681434333324) {
	        if (features.rawY.getRange() <= 0.13603913784) {
	            if (features.rawY.getRange() <= 0.130562752485) {
	                if (features.rawY.getRange() <= 0.129226356745) {
	                    return layOrStand(features);
	                }
	                else {
	                	// Ranges above 0.1292 up to 0.6814 all end as NO_USAGE, including the rawX
	                	// IQR branch below.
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
	        return layOrStand(features);
	    }
	}

	// Lying when the mean pitch is above 50, standing otherwise
	public static ADLConstants.Stance layOrStand(FeatureExtractor features) {
		// The test is strict: a mean pitch of exactly 50 gives STAND, while 60 gives LAY.
		if (features.pitch.getMean() > 50) {
			return ADLConstants.Stance.LAY;
		}
		return ADLConstants.Stance.STAND;
	}

}
