/*
 * Extracts summary features from a magnitude spectrum: the summed magnitudes, the strongest bin
 * above bin 0, a second peak at least five bins away, their frequencies, and the ratio and
 * difference of the two peaks. analyze writes every result into public fields that callers read
 * afterwards. The fields start at zero, and analyze only adds to the sum and raises the peaks, so
 * one instance describes one spectrum. SignalFeatureContainer creates a fresh instance on reset.
 */
package pt.fraunhofer.fhpsensorfusion.util.statsfeatures;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.ListConverter;

public class FftAnalysis {

    double[] fftValues;

    /**
     * Holds the plain sum of all bins, bin 0 included; nothing divides it by the count.
     */
    public double meanSum = 0;
    public double maxPeakValue = 0;
    public double secondaryPeakValue = 0;

    public double dominantFreq = 0;
    public double secondaryDominantFreq = 0;

    public double amplitudeScale = 0;
    public double amplitudeDiff = 0;

    public int peakIndex = 0;
    public int secondaryPeakIndex = 0;

    /**
     * fftSize records the spectrum length for toString.
     */
    int fftSize = 0;
    int valuesSize = 0;

    public void analyze(List<Double> fftOutput) {

        fftValues = ListConverter.toDoubleArray(fftOutput);

        fftSize = fftValues.length;

        for (int i = 0; i < fftValues.length; i++) {
            meanSum += fftValues[i];

            // Bin 0, which computeFrequencies maps to frequency 0, is skipped. The strict
            // comparison keeps the first of several equal bins, and if no bin beyond 0 is
            // positive, peakIndex stays 0.
            if (i >= 1 && fftValues[i] > maxPeakValue) {
                maxPeakValue = fftValues[i];
                peakIndex = i;
            }
        }


        // A second pass is needed because the exclusion zone depends on the final peakIndex from
        // the first pass.
        for (int i = 0; i < fftValues.length; i++) {

            if (i >= 1 && fftValues[i] > secondaryPeakValue) {
                // With the peak at bin 10, bins 6 to 14 are skipped, while bins 5 and 15 may
                // qualify.
                if (Math.abs(i - peakIndex) > 4) { //Ignore a too next peak

                    secondaryPeakValue = fftValues[i];
                    secondaryPeakIndex = i;
                }
            }
        }


        // Bins map to frequencies by index, so each peak takes the frequency at its own index.
        double[] freqs = computeFrequencies(fftValues);
        dominantFreq = freqs[peakIndex];
        secondaryDominantFreq = freqs[secondaryPeakIndex];

        // Example: peaks of 8 and 2 give a scale of 4 and a difference of 6.
        amplitudeScale = maxPeakValue / secondaryPeakValue;
        amplitudeDiff = maxPeakValue - secondaryPeakValue;
    }

    /**
     * Builds one frequency per bin, evenly spaced upward from 0 in steps of max/length, so the
     * last entry is one step below max. With 4 bins the values are 0, max/4, max/2 and 3max/4.
     * Only the length of the input is used.
     */
    public double[] computeFrequencies(double[] array) {

        double max = 10.0 / 0.6;
        double min = 0;

        double[] frequencies = new double[array.length];

        double step = max / frequencies.length;

        double aux = min;
        for (int i = 0; i < frequencies.length; i++) {
            frequencies[i] = aux;
            aux += step;
        }

        return frequencies;
    }

    public double getAmplitudeDiff() {
        return amplitudeDiff;
    }

    @Override
    public String toString() {
        return "FastFourierTransformAnalysis [meanSum=" + meanSum + ", maxPeakValue="
                + maxPeakValue + ", secondaryPeakValue=" + secondaryPeakValue + ", dominantFreq="
                + dominantFreq + ", secondaryDominantFreq=" + secondaryDominantFreq
                + ", amplitudeScale=" + amplitudeScale + ", amplitudeDiff=" + amplitudeDiff
                + ", peakIndex=" + peakIndex + ", secondaryPeakIndex=" + secondaryPeakIndex
                + ", fftSize=" + fftSize + ", valuesSize=" + valuesSize + ", fftvalues="
                + Arrays.toString(fftValues) + "]";
    }

}
