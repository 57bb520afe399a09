/*
 * Maps a window's precomputed statistics to INACTIVE, WALK, RUN or TILT through fixed-threshold
 * decision tree tests, only reading the features object. The tree tests several statistics, but
 * the result depends only on the rawZ IQR, the magnitude standard deviation and the rawZ standard
 * deviation, because every other test leads to the same label on both sides.
 */
package pt.fraunhofer.mover.algorithms.adl.activity;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Decision tree physical activity classifier.
 */
public class PhysicalActivityTreeClassifier implements PhysicalActivityClassifier {

	@Override
	public ADLConstants.PhysicalActivity classify(FeatureExtractor features) {
	    // Every window with rawZ IQR at most 0.4218 returns INACTIVE, whichever way the nested
	    // tests go.
	    if (features.rawZ.getIqr() <= 0.421804741024971) {
	        if (features.rawX.getVariance() <= 0.05087990313768387) {
	            if (features.rawZ.getStdDev() <= 0.07990637421607971) {
	                if (features.rawX.getMean() <= 0.8814931809902191) {
	                    return ADLConstants.PhysicalActivity.INACTIVE;
	                }
	                else {	
	                		return ADLConstants.PhysicalActivity.INACTIVE;
	                }
	            }
	            else {
	                if (features.magnitude.getMean() <= 9.630788803100586) {
	                    return ADLConstants.PhysicalActivity.INACTIVE;
	                }
	                else {
	                    return ADLConstants.PhysicalActivity.INACTIVE;
	                }
	            }
	        }
	        else {
	            if (features.rawY.getRange() <= 2.2573137283325195) {
	                return ADLConstants.PhysicalActivity.INACTIVE;
	            }
	            else {
	                return ADLConstants.PhysicalActivity.INACTIVE;
	            }
	        }
	    }
	    else {
	    	// The magnitude standard deviation splits the active case three ways: above 7.2517 is
	    	// always RUN, at most 1.7139 is always TILT, and the band between goes on to the rawZ
	    	// test below.
	    	if (features.magnitude.getStdDev() <= 7.251714468002319) {
		        if (features.magnitude.getStdDev() <= 1.7139235734939575) {
			        if (features.rawX.getMedian() <= 5.747287273406982) {
			        	if (features.rawZ.getIqr() <= 0.6146028935909271) {
			        		return ADLConstants.PhysicalActivity.TILT;
			        	}
			        	else return ADLConstants.PhysicalActivity.TILT;
			        }
			        else {
			    		if (features.magnitude.getRange() <= 7.960506439208984) {
					    	return ADLConstants.PhysicalActivity.TILT;
			    		}
					    else {	
				    		 return ADLConstants.PhysicalActivity.TILT;
				    	}
			        }
		        }
		        else {
		        	// In the middle band the rawZ spread decides. For example, IQR 0.5, magnitude
		        	// standard deviation 3.0 and rawZ standard deviation 2.0 return WALK, while a
		        	// rawZ standard deviation of 4.0 returns TILT.
		        	if (features.rawZ.getStdDev() <= 3.9218755960464478) {
		        		if (features.magnitude.getMin() <= 1.8207155466079712) {
		        			return ADLConstants.PhysicalActivity.WALK;
		        		}
		        		else return ADLConstants.PhysicalActivity.WALK;
		        	}
		        	else return ADLConstants.PhysicalActivity.TILT;
		        }
	    	}
	    	else {
	    		if (features.rawX.getMean() <= 7.958877086639404) {
	    			if (features.rawX.getSkewness() <= 0.5800926983356476) {
	    				if (features.magnitude.getStdDev() <= 9.319997787475586)
	    					return ADLConstants.PhysicalActivity.RUN;
	    				else return ADLConstants.PhysicalActivity.RUN;
	    			}
	    			else {
	    				return ADLConstants.PhysicalActivity.RUN;
	    			}
	    		}
	    		else {
	    			return ADLConstants.PhysicalActivity.RUN;
	    		}
	    	}
	    }
	}
}
