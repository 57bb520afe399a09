/*
 * Classifies a window from precomputed statistics by testing stillness first, then yaw RMS, then
 * the peak of the filtered magnitude's Fourier analysis. It returns INACTIVE, TILT or WALK and
 * never RUN.
 */
package pt.fraunhofer.mover.algorithms.adl.activity;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Walking-specific physical activity classifier.
 */
public class WalkTreeClassifier implements PhysicalActivityClassifier {

	@Override
	public ADLConstants.PhysicalActivity classify(FeatureExtractor features) {
		if (isStill(features)) {
			return ADLConstants.PhysicalActivity.INACTIVE;
		}
		// Any moving window whose yaw RMS is at most 45.163 stops here as TILT, before the
		// frequency tests run.
		if (features.yaw.getRms() <= 45.163){
			return ADLConstants.PhysicalActivity.TILT;
		}
		if (features.filteredMagnitude.getFastFourierTransformAnalysis().maxPeakValue > 0.079) {
			if (features.rawY.getMin() <= -0.733) {
				return ADLConstants.PhysicalActivity.TILT;
			} else {
				if (features.deltaMagnitude.getIqr() <= 1.438) {
					return ADLConstants.PhysicalActivity.WALK;
				} else {
					return ADLConstants.PhysicalActivity.TILT;
				}
			}
		} else {
			// Low-peak branch. For example, a peak of 0.05 with filtered magnitude max 9.9,
			// filtered Y min 7.0, raw Y median 9.0 and delta Z RMS 0.4 falls through each else and
			// returns WALK.
			if (features.filteredMagnitude.getMax() <= 9.807) {
				return ADLConstants.PhysicalActivity.WALK;
			} else {
				if (features.filteredY.getMin() > 7.787) {
					return ADLConstants.PhysicalActivity.WALK;
				} else {
					if (features.rawY.getMedian() <= 8.464) {
						return ADLConstants.PhysicalActivity.TILT;
					} else {
						if (features.deltaZ.getRms() <= 0.514) {
							return ADLConstants.PhysicalActivity.WALK;
						} else {
							return ADLConstants.PhysicalActivity.TILT;
						}
					}
				}
			}
		}
	}

	private boolean isStill(FeatureExtractor features) {
		return features.magnitude.getStdDev() < .325;
	}
}
