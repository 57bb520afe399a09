/*
 * Smooths a signal by averaging a sliding window of the latest windowSize samples, passing the
 * window to StatsUtils.mean on every call.
 */
package pt.fraunhofer.fhpsensorfusion.util.filtering.impl;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.StatsUtils;

public class MovingAverageFilter implements SignalFilter {

    int windowSize;
    List<Double> window;

    public MovingAverageFilter(int windowSize) {
        this.windowSize = windowSize;
        window = new ArrayList<>();
    }

    @Override
    public double filter(double signal) {
        // Once the window is full, the oldest sample is dropped first: size 3 holding a,b,c
        // becomes b,c,d. A window size of zero or less keeps only the latest sample.
        if (!window.isEmpty() && window.size() >= windowSize) {
            window.remove(0);
        }

        window.add(signal);

        return StatsUtils.mean(window);
    }
}
