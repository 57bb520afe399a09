/*
 * Estimates step-time variability from walking activity. While the activity monitor reports
 * walking, each event stores the step counter's peak times, and any other activity closes the
 * walk. Walks long enough become containers of step intervals in milliseconds, which
 * getVariability turns into the coefficient of variation of two-step sums after dropping high
 * outliers. start registers the tracker as a listener, and stop closes the current walk before
 * unregistering it.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.fhpsensorfusion.util.StatsUtils;
import pt.fraunhofer.fhpsensorfusion.util.statsfeatures.SignalFeatureContainer;
import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class StrideVariabilityTracker implements ActivityListener {

    private static final String LOG_TAG = "e";


    /**
     * containers holds one interval set per closed walk, walkTimestamps holds the peak-time lists
     * of the open walk, and sums holds the two-step sums of the last getVariability call.
     */
    List<SignalFeatureContainer> containers = new ArrayList<>();
    List<List<Long>> walkTimestamps = new ArrayList<>();
    List<Double> sums = new ArrayList<>();

    @Override
    public void onActivity(ActivityMetrics stats) throws MoverNotCreatedException {
        if (stats.getActivity() == ADLConstants.PhysicalActivity.WALK) {
            List<Long> stamps = Mover.getInstance().getActivityMonitor().getAlgorithms().getStepCounter().getPeakTimes();
            walkTimestamps.add(stamps);
        } else {
            flushWalk();
        }
    }


    public StrideVariabilityTracker() {

    }

    public void start() throws MoverNotCreatedException {
        // Removing before adding keeps the tracker registered only once even if start runs twice.
        Mover.getInstance().getActivityMonitor().getAlgorithms().removeListener(this);
        Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(this);
        flushWalk();
        walkTimestamps.clear();
    }

    public void stop() throws MoverNotCreatedException {
        flushWalk();
        Mover.requireInstance().getActivityMonitor().getAlgorithms().removeListener(this);
        double value = getVariability();
        // The result is printed only when a variability is available.
        if (value != -1) {
            System.out.println(LOG_TAG + "#stop, Computed variability: " + ((int) (value * 100)) + "%");
        }
    }

    public void reset() {
        // Drops the collected containers and sums; the open walk's timestamps are kept.
        containers = new ArrayList<>();
        sums = new ArrayList<>();
    }

    public void flushWalk() {
        // Only walks with at least 7 WALK events build a container, leaving 6 after the first is
        // skipped; shorter walks are discarded.
        if (walkTimestamps.size() > 6) { // 6+1
            buildContainer();
        }
        walkTimestamps.clear();
    }

    private void buildContainer() {
        // the first walk segment is skipped
        List<Long> timestamps = new ArrayList<>();
        // The peak times of all remaining events are joined, so intervals also span event
        // boundaries.
        for (int i = 1; i < walkTimestamps.size(); i++) {
            timestamps.addAll(walkTimestamps.get(i));
        }
        SignalFeatureContainer container = new SignalFeatureContainer();
        for (int i = 1; i < timestamps.size(); i++) {
            // Differences between consecutive peak times are converted from nanoseconds to whole
            // milliseconds.
            container.add((int) TimeUnit.NANOSECONDS.toMillis(timestamps.get(i) - timestamps.get(i - 1)));
        }
        containers.add(container);
    }

    /**
     * Returns -1 with no containers, or when the result is NaN, as with no sums.
     */
    public float getVariability() {
        if (containers.isEmpty()) {
            return -1;
        }
        sums.clear();
        for (SignalFeatureContainer container : containers) {
            List<Double> values = container.getValues();
            List<Double> noOutliers = new ArrayList<>();

            double iqr = 0;
            try {
                iqr = StatsUtils.interquartileRange(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only values above the third quartile plus 1.5 times the IQR are dropped; low values
            // are kept.
            iqr = iqr * 1.5;

            double[] quartiles = new double[0];
            try {
                quartiles = StatsUtils.quartiles(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (double val : values) {
                if (val <= quartiles[2] + iqr) {
                    noOutliers.add(val);
                }
            }

            // Adds disjoint pairs (0,1), (2,3) and so on as stride sums. The bound stops before
            // the last pair, so 6 intervals give 2 sums, not 3.
            for (int i = 0; i < noOutliers.size() - 2; i = i + 2) {
                double sum = (noOutliers.get(i) + noOutliers.get(i + 1));
                sums.add(sum);
            }
        }

        float sum = 0;
        for (double val : sums) {
            sum += val;
        }
        float avg = sum / sums.size();

        float stdsum = 0;
        for (double val : sums) {
            stdsum += Math.pow(Math.abs(val - avg), 2);
        }

        float std = (float) Math.sqrt(stdsum / sums.size());
        // Population standard deviation divided by the mean. Example: sums 1000 and 1200 give mean
        // 1100, std 100 and variability about 0.091, which stop prints as 9%.
        float variability = std / avg;
        if (Float.isNaN(variability)) {
            return -1;
        }
        return variability;
    }
}
