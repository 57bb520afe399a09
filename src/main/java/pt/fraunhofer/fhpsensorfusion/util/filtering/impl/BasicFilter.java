/*
 * Implements a first-order recursive filter that either smooths the input (low-pass) or keeps only
 * its changes (high-pass). The constructor turns the cutoff and the sampling rate into one
 * coefficient, alpha. filter then updates output from alpha, the previous output and, for
 * high-pass, the previous input, so one instance must see one signal in order.
 */
package pt.fraunhofer.fhpsensorfusion.util.filtering.impl;

import pt.fraunhofer.fhpsensorfusion.util.filtering.FilterModel;

public class BasicFilter implements SignalFilter {

    /**
     * NaN marks that no sample has been seen yet, and filter uses it to seed the state on the
     * first call.
     */
    double output = Double.NaN;

    double lastInput = Double.NaN;

    float cutoffFrequency;
    float samplingRate;

    FilterModel.BasicFilterType type;

    float alpha;

    public BasicFilter(float cutoffFrequency, float samplingRate, FilterModel.BasicFilterType type) {
        this.cutoffFrequency = cutoffFrequency;
        this.samplingRate = samplingRate;
        this.type = type;

        if (type == FilterModel.BasicFilterType.LOWPASS) {
            // T is the sample period and RC the time constant of the cutoff. For low-pass, alpha =
            // T/(RC+T), so when RC equals T, alpha is 0.5 and each output is half new sample and
            // half old output.
            double T = 1f/samplingRate;
            double RC = 1f/(cutoffFrequency*2f*Math.PI);

            this.alpha = (float) (T/(RC + T));
        } else {
            //highpass
            double T = 1f/samplingRate;
            // High-pass uses the complement RC/(RC+T): a higher cutoff shrinks RC and alpha, so
            // slow changes decay faster.
            double RC = 1d/(cutoffFrequency*2f*Math.PI);
            this.alpha = (float) (RC/(RC+T));
        }

    }

    @Override
    public double filter(double signal) {

        // This is also true again if output ever became NaN, e.g. after a NaN input, which
        // re-seeds the filter.
        if (Double.isNaN(output)) {
            //initial value

            if (type == FilterModel.BasicFilterType.LOWPASS) {
                // Low-pass starts at the first sample so the output does not ramp up from zero.
                // High-pass starts at 0 because no change has been seen yet.
                output = signal;
            } else {
                //highpass
                output = 0;
            }
            lastInput = signal;

            return output;
        }

        // Low-pass example with alpha 0.5: previous output 10 and signal 20 give 15. High-pass
        // example with alpha 0.5: output 0, last input 10 and signal 14 give 0.5*4 = 2.
        if (type == FilterModel.BasicFilterType.LOWPASS) {
            output = alpha * signal + (1-alpha)*(output);
        } else {
            //Highpass
            output = (alpha*output) + (alpha*(signal-lastInput) );
        }

        // This must be stored after the update, because the next high-pass step needs the
        // difference to this sample.
        lastInput = signal;

        return output;
    }


}
