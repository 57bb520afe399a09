package pt.fraunhofer.mover.utils.filters;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * This class implements a low pass filter. A low pass filter has the purpose
 * of stripping off high frequency noise that is superimposed on the
 * original signal. It takes information from previous measurements to
 * compensate a large deviation of the current signal value.
 * You can find more about the Nyquist theorem here
 * https://en.wikipedia.org/wiki/Nyquist_frequency
 * <p/>
 * Low pass filter allows the signal's low frequency pattern
 * to be propagated further to a next sample, while it smoothens the peaks of the
 * signal making it closer to the real noiseless signal.
 */
public class LowPassFilter {

    private static final int sensitivityInWorld = 60;

    /**
     * Exponential smoothing step. previousFilteredSignal holds the filter state and is overwritten
     * in place, so pass the same object on every call. highfreq receives this sample's residual.
     */
    public static void filter(VectorInfo vectorInfo, CachedVector3 previousFilteredSignal, CachedVector3 highfreq) throws MoverNotCreatedException {
        CachedVector3 newSignal = vectorInfo.getVector();

        // The smoothing factor depends on the sampling rate of the sensors
        final float systemSensitivity = sensitivityInWorld / (Mover.getInstance().getSensorManager().getSamplingRate() * 2.6f + sensitivityInWorld);
        // Example: at a sampling rate of 50 the history weight is 60 / (50 * 2.6 + 60) = 60 / 190
        // ≈ 0.32, and the new sample gets ≈ 0.68. A rate of 0 gives weight 1, so the filter never
        // moves.
        final float systemSensitivityInverse = 1.0f - systemSensitivity;

        // Update all three axes before computing highfreq below, because highfreq subtracts the
        // new filtered value.
        previousFilteredSignal.setXAxis(
                (systemSensitivity * previousFilteredSignal.getXAxis()) + (systemSensitivityInverse * newSignal.getXAxis())
        );

        previousFilteredSignal.setYAxis(
                (systemSensitivity * previousFilteredSignal.getYAxis()) + (systemSensitivityInverse * newSignal.getYAxis())
        );

        previousFilteredSignal.setZAxis(
                (systemSensitivity * previousFilteredSignal.getZAxis()) + (systemSensitivityInverse * newSignal.getZAxis())
        );

        // Low pass only has low freq, in order to extract the high freq
        // we need to subtract the filtered signal from the original signal.
        highfreq.setXAxis(newSignal.getXAxis() - previousFilteredSignal.getXAxis());
        highfreq.setYAxis(newSignal.getYAxis() - previousFilteredSignal.getYAxis());
        highfreq.setZAxis(newSignal.getZAxis() - previousFilteredSignal.getZAxis());
    }

    /**
     * Blends two values, weighting the first with 0.8 and the second with the remaining 0.2.
     *
     * @param currentSignal the value weighted with 0.8
     * @param previousHighPassValue the value weighted with 0.2
     * @return the weighted sum
     */
    public static double blend(double currentSignal, double previousHighPassValue) {
        // The weights sum to 1, so blending two equal values returns that value.
        final double previousWeight = 0.8;
        final double currentWeight = 1.0 - previousWeight;
        return (previousWeight * currentSignal + currentWeight * previousHighPassValue);
    }
}
