/*
 * Buffers signal samples and computes time-domain statistics and FFT features on demand, caching
 * each result in a field that stays NaN until computed. calculate works in levels: basic stats
 * first (mean, extremes, RMS, energy, median). Spread stats come next and use the mean, median and
 * sum of squares; peak averages and IQR follow and use the mean and standard deviation. Each level
 * first runs the levels it needs, while the FFT level stands alone. Cached results are checked
 * only for NaN, so reset must be called after the samples change for new values to be computed.
 */
package pt.fraunhofer.fhpsensorfusion.util.statsfeatures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.FftUtils;
import pt.fraunhofer.fhpsensorfusion.util.StatsUtils;

public class SignalFeatureContainer {

    double mean = Double.NaN;
    double median = Double.NaN;
    double max = Double.NaN;
    double min = Double.NaN;
    double rms = Double.NaN;
    double stdDev = Double.NaN;
    double medianDev = Double.NaN;
    double iqr = Double.NaN;
    int meanCrossCount = 0;
    double energy = Double.NaN;
    double entropy = Double.NaN;
    double skewness = Double.NaN;
    double kurtosis = Double.NaN;
    double minAvg = Double.NaN;
    double maxAvg = Double.NaN;

    /**
     * This is a field because computeSpreadStats needs it for entropy. reset puts it back to 0,
     * since computeBasicStats adds to it.
     */
    double sumOfSquares = 0;

    List<Double> values;
    FftAnalysis fft;

    /**
     * A value of -1 means no size limit; the chunk-size constructor sets a cap.
     */
    int maxSize = -1;

    public SignalFeatureContainer() {
        values = new ArrayList<>();
        fft = new FftAnalysis();
    }

    public SignalFeatureContainer(int chunkSize) {
        this();
        this.maxSize = chunkSize;
    }

    public void add(double measurement) {

        // A full buffer drops its oldest sample first, so with chunkSize 3, adding d to a,b,c
        // leaves b,c,d. Cached stats are not cleared here.
        if (maxSize != -1 && values.size() >= maxSize) {
            values.remove(0);
        }

        values.add(measurement);
    }

    public void setValues(List<Double> list) {
        // Stores the given list itself, so later add calls also change the caller's list.
        this.values = list;
    }

    /**
     * Runs the requested level plus any lower level that is still missing; the FFTs level does not
     * run the lower levels.
     */
    public void calculate(CalculationLevel limitLevel) {

        // cancel calculation if not enough signal
        if (values.size() < 3) {
            // With fewer than 3 samples nothing is computed, and every statistic keeps its initial
            // value.
            return;
        }

        switch (limitLevel) {
            case FFTs:
                if (!hasFft()) {
                    computeFft();
                }
                break;
            case MinMaxAvgs:
                if (!hasMaxAvg()) {
                    calculate(CalculationLevel.SecondLoop);

                    // If an exception occurs before maxAvg is set, it is printed and maxAvg stays
                    // NaN, so a later call tries again.
                    try {
                        computeMinMaxAvgs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SecondLoop:
                if (!hasStdDev()) {
                    calculate(CalculationLevel.FirstLoop);

                    computeSpreadStats();
                }
                break;
            case FirstLoop:
                if (!hasMean()) {
                    computeBasicStats();
                }
        }
    }

    /**
     * Clears every cached result but keeps the samples. A new FftAnalysis is needed because
     * analyze accumulates into its fields.
     */
    public void reset() {
        mean = Double.NaN;
        median = Double.NaN;
        max = Double.NaN;
        min = Double.NaN;
        rms = Double.NaN;
        stdDev = Double.NaN;
        medianDev = Double.NaN;
        iqr = Double.NaN;
        meanCrossCount = 0;
        energy = Double.NaN;
        entropy = Double.NaN;
        skewness = Double.NaN;
        kurtosis = Double.NaN;
        minAvg = Double.NaN;
        maxAvg = Double.NaN;
        sumOfSquares = 0;
        fft = new FftAnalysis();
    }

    private boolean hasMean() {
        return !Double.isNaN(mean);
    }

    private boolean hasStdDev() {
        return !Double.isNaN(stdDev);
    }

    private boolean hasMaxAvg() {
        return !Double.isNaN(maxAvg);
    }

    private boolean hasFft() {
        // peakIndex 0 stands for "not analysed". A spectrum with no positive bin beyond 0 also
        // reads as missing, so it is analysed again on every call.
        return fft.peakIndex != 0;
    }

    private void computeBasicStats() {
        // These start values let the first sample replace both extremes.
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        double sum = 0;

        energy = 0;

        for (double aux : values) {
            sum += aux;

            if (aux > max) {
                max = aux;
            }

            if (aux < min) {
                min = aux;
            }

            sumOfSquares += (aux * aux);
        }

        // Example with samples 1, 2, 3: sum 6, mean 2, sum of squares 14, energy 14/3 ≈ 4.67 and
        // rms = sqrt(14/3) ≈ 2.16. Energy is the RMS squared.
        mean = sum / values.size();

        rms = Math.sqrt(sumOfSquares / values.size());

        energy = sumOfSquares / values.size();

        median = StatsUtils.median(values);
    }

    private void computeSpreadStats() {

        // Needs mean, median and sumOfSquares from computeBasicStats, which calculate runs first.
        // Every spread value is a population form that divides by the sample count.
        stdDev = 0;
        medianDev = 0;
        meanCrossCount = 0;
        skewness = 0;
        kurtosis = 0;
        entropy = 0;

        int count = 0;

        // Seeded with the first deviation, so the first iteration multiplies it by itself and
        // never counts a crossing.
        double lastSinal = values.get(0) - mean;

        for (double v : values) {
            stdDev += (mean - v) * (mean - v);
            medianDev += (median - v) * (median - v);

            double aux = v - mean;
            // A crossing needs two consecutive deviations of opposite sign. A sample exactly at
            // the mean gives a product of 0 and resets lastSinal to 0. Example: 1, 3, 1 (mean 5/3)
            // counts 2 crossings, while 1, 2, 3 (mean 2) counts 0.
            if (lastSinal * aux < 0) {
                meanCrossCount++;
            }

            lastSinal = aux;


            // Zero samples are skipped because their share p = v²/sumOfSquares is 0, and p·log p
            // tends to 0. The shares sum to 1, so entropy is in bits; two equal nonzero samples
            // give 1.
            if (v != 0) {
                double aux2 = (v * v) / sumOfSquares;
                entropy -= (aux2 * Math.log(aux2)) / Math.log(2);
            }


            skewness += Math.pow((v - mean), 3);
            kurtosis += Math.pow((v - mean), 4);

            count++;
        }

        // Example with samples 1, 2, 3: squared deviations 1, 0, 1 give sqrt(2/3) ≈ 0.82.
        stdDev = Math.sqrt(stdDev / values.size());
        medianDev = Math.sqrt(medianDev / values.size());

        // These are the third and fourth central moments divided by stdDev³ and stdDev⁴. When all
        // samples are equal, stdDev is 0 and both values become 0/0 = NaN.
        skewness /= Math.pow(stdDev, 3) * values.size();
        kurtosis /= Math.pow(stdDev, 4) * values.size();
    }

    /**
     * Averages the absolute values of the local peaks lying more than one
     * standard deviation above or below the mean, and computes the interquartile range.
     */
    public void computeMinMaxAvgs() throws Exception {

        int maxCount = 0;
        int minCount = 0;
        double maxSum = 0;
        double minSum = 0;

        // curr lags one sample behind next, and last lags one behind curr, so each sample is
        // judged as a peak once both its neighbours are known. curr starts as NaN, so the first
        // pass matches nothing, and the final sample is never judged.
        double curr = Double.NaN;
        double last = 0;

        // Needs mean and stdDev. If this is called directly before they exist, every comparison
        // with NaN fails and both averages come out NaN.
        double upperStdDev = mean + stdDev;
        double bottomStdDev = mean - stdDev;

        // Locks on the list object while iterating over it.
        synchronized (values) {
            for (double next : values) {

                double abs = Math.abs(curr);

                // Counts a local maximum above mean + stdDev; with mean 0 and stdDev 1, the
                // samples 0, 2, 0 add 2 to maxSum. On a flat top only the last sample counts,
                // since next must be lower.
                if (curr > mean && next < curr && curr >= last && curr > upperStdDev) {
                    maxSum += abs;
                    maxCount++;
                }

                if (curr < mean && next > curr && curr <= last && curr < bottomStdDev) {
                    minSum += abs;
                    minCount++;
                }

                last = curr;
                curr = next;
            }
        }

        minAvg = minSum / minCount; //NaN if no min is found
        // The IQR is computed on a sorted copy so the samples keep their order.
        List<Double> sortedValues = new ArrayList<>(values);

        Collections.sort(sortedValues);
        iqr = StatsUtils.interquartileRange(sortedValues);

        maxAvg = maxSum / maxCount; //NaN if no max is found

    }

    public void computeFft() {
        // Passes the live sample list to FftUtils.magnitudeSpectrum and stores the resulting
        // features in fft.
        List<Double> signal = FftUtils.magnitudeSpectrum(getValues());

        fft.analyze(signal);
    }

    public double getMean() {
        // Computes the basic stats on first use; with fewer than 3 samples the result is NaN.
        calculate(CalculationLevel.FirstLoop);
        return mean;
    }

    public double getEnergy() {
        calculate(CalculationLevel.FirstLoop);
        return energy;
    }

    public List<Double> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "DataFeature [mean=" + mean + ", median=" + median + ", max=" + max + ", min="
                + min + ", rms=" + rms + ", stdDev=" + stdDev + ", medianDev=" + medianDev
                + ", iqr=" + iqr + ", meanCrossCount=" + meanCrossCount + ", energy=" + energy
                + ", entropy=" + entropy + ", skewness=" + skewness + ", kurtosis=" + kurtosis
                + ", minAvg=" + minAvg + ", maxAvg=" + maxAvg + ", fft=" + fft + ", values="
                + values + "]";
    }

    /**
     * Ordered from least to most dependent. Calculating MinMaxAvgs also fills SecondLoop and
     * FirstLoop, while FFTs stands apart.
     */
    private enum CalculationLevel {
        FirstLoop,
        SecondLoop,
        MinMaxAvgs,
        FFTs
    }


}
