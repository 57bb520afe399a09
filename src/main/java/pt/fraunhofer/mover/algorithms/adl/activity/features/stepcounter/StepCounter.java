/*
 * Counts steps by tracking alternating peaks and valleys in a low-pass filtered vector magnitude.
 * analyze feeds each sample of the classifier's feature window through addSample. addSample keeps
 * it in a sliding buffer of about 1.85 s and, once more than 10 samples are held, runs one step of
 * a three-state machine on the sample six places behind the newest. A peak counts a step and cuts
 * a segment back to the previous peak, a valley re-arms the search for the next peak, and too long
 * a gap since the last event drops back to CHECKING. Machine state and event times persist across
 * analyze calls, while the count, peak times and segments restart with each call.
 */
package pt.fraunhofer.mover.algorithms.adl.activity.features.stepcounter;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.filtering.FilterModel;
import pt.fraunhofer.fhpsensorfusion.util.filtering.impl.BasicFilter;
import pt.fraunhofer.fhpsensorfusion.util.statsfeatures.SignalFeatureContainer;
import pt.fraunhofer.mover.algorithms.adl.ADLConstants.PhysicalActivity;
import pt.fraunhofer.mover.algorithms.adl.ActivityClassifier;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.utils.TimeUtils;

public class StepCounter implements StepAnalyzer {
    /**
     * Index of the sample under test, set to size − 7 by processState so that three neighbours
     * exist on each side.
     */
    private int currentIndex;
    /**
     * Set by analyze; RUN selects the run-filtered series, while the interval and timeout values
     * are chosen by comparing with WALK.
     */
    private PhysicalActivity activity;

    /**
     * Per-activity constants: upper is the timeout in seconds after the last event, lower is also
     * the first argument of the matching low-pass filter, and minInterval is the minimum spacing
     * in seconds between two events of the same kind (half of it between opposite kinds).
     */
    class Thresholds {
        float upper;
        float lower;
        float minInterval;
        public Thresholds(float upper, float lower, float minInterval) {
            this.upper = upper;
            this.lower = lower;
            this.minInterval = minInterval;
        }
    }

    /**
     * PEAK_DOWN follows a detected peak and waits for a valley; PEAK_UP follows a valley and waits
     * for a peak; CHECKING accepts either and is re-entered on timeout.
     */
    enum State {
        PEAK_UP,
        PEAK_DOWN,
        CHECKING
    }

    private final Thresholds walkThresholds = new Thresholds(0.7f, 1.2f, 0.25f);
    private final Thresholds runThresholds = new Thresholds(0.65f, 0.97f, 0.15f);

    /**
     * These filter objects are created once and are not replaced by the buffer reset in analyze.
     */
    private BasicFilter walkFilter = new BasicFilter(walkThresholds.lower, 30.0f, FilterModel.BasicFilterType.LOWPASS);
    private BasicFilter runFilter = new BasicFilter(runThresholds.lower, 30.0f, FilterModel.BasicFilterType.LOWPASS);
    /**
     * The four buffers stay index-aligned: each sample adds one entry to each and the trim removes
     * the head of each together, which lets isValley and isPeak read the same index from samples
     * and from the magnitudes.
     */
    private List<VectorInfo> samples = new ArrayList<>();
    private List<Float> walkMagnitudes = new ArrayList<>();
    private List<Float> runMagnitudes = new ArrayList<>();
    private List<Double> sampleValues = new ArrayList<>();
    /**
     * analyze replaces these lists rather than clearing them, so lists returned by earlier getter
     * calls keep their old contents.
     */
    private List<Long> peakTimes = new ArrayList<>();
    private List<List<VectorInfo>> stepSegments = new ArrayList<>();
    private List<Long> eventTimes = new ArrayList<>();
    /**
     * Machine state plus the nanosecond times of the last event, last valley (lastPeakUpTime) and
     * last peak (lastPeakDownTime); all carry over between analyze calls, and 0 means no such
     * event yet.
     */
    private State state = State.CHECKING;
    private int stepCount = 0;
    private long lastEventTime = 0;
    private long lastPeakUpTime = 0;
    private long lastPeakDownTime = 0;
    /**
     * Nanosecond timestamp of the newest stored sample; analyze divides it back to milliseconds to
     * detect a gap between windows.
     */
    private long lastSampleTime = 0;

    /**
     * Adds a sample and checks whether there was a peak-valley
     * or a valley-peak or none of them,
     * looking also on the past samples
     */
    public void addSample(VectorInfo info) {
        storeSample(info);
        // More than 10 samples keeps the ±3 neighbour scan in range; e.g. with 11 samples the
        // candidate is index 4 and is compared with indices 1 to 7.
        if (samples.size() > 10)
            processState();
    }

    private void storeSample(VectorInfo info) {
        // The conversion changes the passed VectorInfo itself, so every time comparison in this
        // class works in nanoseconds.
        info.setTimestamp(info.getTimestamp() * 1000000); // ms to ns
        samples.add(info);
        lastSampleTime = info.getTimestamp();

        // Every raw length feeds both filters, so both series stay aligned whichever activity is
        // being analysed.
        float walkMagnitude = (float) walkFilter.filter(info.getVector()
                .getLength());
        float runMagnitude = (float) runFilter.filter(info.getVector()
                .getLength());

        walkMagnitudes.add(walkMagnitude);
        runMagnitudes.add(runMagnitude);
        // The unfiltered length is kept for the mean that isPeak compares against.
        sampleValues.add((double) info.getVector().getLength());

        // remove samples older than 1.85 s
        if (samples.get(samples.size() - 1)
                .getTimestamp()
                - samples.get(0)
                .getTimestamp() > 1.85e9f) {
            // At most one head entry is dropped per new sample, so a span that exceeds 1.85 s by
            // more than one sample spacing only shrinks gradually.
            samples.remove(0);
            walkMagnitudes.remove(0);
            runMagnitudes.remove(0);
            sampleValues.remove(0);
        }
    }

    private void processState() {
        // Six places behind the newest leaves three later samples for comparison; e.g. with 20
        // buffered samples the candidate is index 13.
        currentIndex = (int) (samples.size() - 7f);
        if (state == State.CHECKING) {
            handleChecking();
        } else if (state == State.PEAK_DOWN) {
            handlePeakDown();
        } else if (state == State.PEAK_UP) {
            handlePeakUp();
        }
    }

    /**
     * A valley needs the candidate to be no greater than any of its six neighbours (ties pass), at
     * least minInterval since the last valley and half of it since the last peak; e.g. when
     * walking, a valley 0.2 s after the previous one fails because 0.2 < 0.25.
     */
    private boolean isValley() {
        List<Float> magnitudes = activity == PhysicalActivity.RUN
                ? runMagnitudes
                : walkMagnitudes;

        double currentValue = magnitudes.get(currentIndex);
        boolean valley = true;

        for (int i = -3; i <= 3; i++) {
            if (i == 0)
                continue;

            float valueToCompare = magnitudes.get(currentIndex + i);

            if (valueToCompare < currentValue) {
                valley = false;
            }
        }

        if (valley) {

            double timeSinceLastPeakUp = (samples.get(currentIndex)
                    .getTimestamp() - lastPeakUpTime) / 1.0e9;
            double timeSinceLastPeakDown = (samples.get(currentIndex)
                    .getTimestamp() - lastPeakDownTime) / 1.0e9;
            double requiredTimeBetween = activity == PhysicalActivity.WALK
                    ? walkThresholds.minInterval
                    : runThresholds.minInterval;

            // must harbor an interval >= {minInterval}s between peak-valley events
            if (timeSinceLastPeakUp < requiredTimeBetween) {
                return false;
            }

            // must harbor an interval >= {minInterval/2}s between valley-peak events
            if (timeSinceLastPeakDown < requiredTimeBetween / 2) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * A peak needs the candidate to be no smaller than any neighbour, the mirrored timing rule
     * (e.g. running: at least 0.15 s after the previous peak and 0.075 s after the last valley),
     * and a filtered value above the mean of the raw lengths in the window.
     */
    private boolean isPeak() {
        List<Float> magnitudes = activity == PhysicalActivity.RUN
                ? runMagnitudes
                : walkMagnitudes;
        double currentValue = magnitudes.get(currentIndex);
        boolean peak = true;

        for (int i = -3; i <= 3; i++) {
            if (i == 0)
                continue;

            float valueToCompare = magnitudes.get(currentIndex + i);

            if (valueToCompare > currentValue) {
                peak = false;
            }
        }

        if (peak) {
            double timeSinceLastPeakDown = (samples.get(currentIndex)
                    .getTimestamp() - lastPeakDownTime) / 1.0e9;
            double timeSinceLastPeakUp = (samples.get(currentIndex)
                    .getTimestamp() - lastPeakUpTime) / 1.0e9;

            double requiredTimeBetween = activity == PhysicalActivity.WALK
                    ? walkThresholds.minInterval
                    : runThresholds.minInterval;

            // must harbor an interval >= {minInterval} s between valley-peak events
            if (timeSinceLastPeakDown < requiredTimeBetween) {
                return false;
            }

            // must harbor an interval >= {minInterval/2}s between peak-valley events
            if (timeSinceLastPeakUp < requiredTimeBetween / 2) {
                return false;
            }

            // The container is rebuilt from the whole raw window each time a candidate passes the
            // neighbour and timing tests.
            SignalFeatureContainer container = new SignalFeatureContainer();
            container.setValues(sampleValues);

            // check if peak is greater than the mean
            if (currentValue > container.getMean()) {
                return true;
            }
        }

        return false;
    }

    /**
     * E.g. when walking, last event at 2.0 s and candidate at 2.8 s gives 0.8 > 0.7, so the state
     * returns to CHECKING and this sample is not tested in this call.
     */
    private boolean isTimedOut() {
        if (samples.get(currentIndex)
                .getTimestamp() - lastEventTime
                > (activity == PhysicalActivity.WALK
                ? walkThresholds.upper
                : runThresholds.upper) * 1.0e9) {
            state = State.CHECKING;

            return true;
        }

        return false;
    }

    /**
     * The peak is tried first; if it fires, lastPeakDownTime becomes the candidate's own time, so
     * the following valley test fails its half-interval check and both cannot fire on one sample.
     */
    private void handleChecking() {
        checkPeak();

        if (isValley()) {
            lastEventTime = samples.get(currentIndex)
                    .getTimestamp();
            eventTimes.add(lastEventTime);
            // The valley time goes into lastPeakUpTime, which the timing checks read as the last
            // valley.
            lastPeakUpTime = lastEventTime;
            state = State.PEAK_UP;
        }
    }

    /**
     * While waiting for a peak, only a peak or a timeout changes the state; further valleys are
     * ignored.
     */
    private void handlePeakUp() {
        if (isTimedOut()) {
            return;
        }

        checkPeak();
    }

    private void checkPeak() {
        if (isPeak()) {
            // The segment runs from the previous peak's sample up to, but not including, the
            // candidate; the first peak ever seen yields no segment, and the copy keeps the
            // segment intact when the buffer is trimmed later.
            if (lastPeakDownTime > 0) {
                int startIndex = TimeUtils.indexOfTimestamp(samples, lastPeakDownTime);
                int stopIndex = currentIndex;
                List<VectorInfo> stepSamples = new ArrayList<>(samples.subList(startIndex, stopIndex));
                stepSegments.add(stepSamples);
            }

            stepCount++;
            lastEventTime = samples.get(currentIndex)
                    .getTimestamp();
            eventTimes.add(lastEventTime);
            lastPeakDownTime = lastEventTime;
            state = State.PEAK_DOWN;
            peakTimes.add(lastEventTime);
        }
    }

    /**
     * After a peak, only a valley or a timeout changes the state; further peaks are ignored.
     */
    private void handlePeakDown() {
        if (isTimedOut()) {
            return;
        }

        if (isValley()) {
            lastEventTime = samples.get(currentIndex)
                    .getTimestamp();
            eventTimes.add(lastEventTime);
            lastPeakUpTime = lastEventTime;
            state = State.PEAK_UP;
        }
    }

    @Override
    public int analyze(ActivityClassifier classifier, PhysicalActivity physicalActivity) {
        // Only the per-call outputs are reset here; state, event times and filters carry over, so
        // a step begun in one window can complete in the next.
        this.activity = physicalActivity;
        peakTimes = new ArrayList<>();
        stepSegments = new ArrayList<>();
        stepCount = 0;

        // reset, there was a distance > 1000 ms between the previous classification
        if (Math.abs(classifier.getFeatureWindow()
                .getSamples()
                .get(0)
                .getTimestamp() - (lastSampleTime / 1000000))> 1000) {
            samples = new ArrayList<>();
            walkMagnitudes = new ArrayList<>();
            runMagnitudes = new ArrayList<>();
            sampleValues = new ArrayList<>();
        }

        for (VectorInfo info : classifier.getFeatureWindow()
                .getSamples()) {
            addSample(info);
        }

        // Only peaks accepted while processing this window's samples are counted.
        return stepCount;
    }

    @Override
    public List<Long> getPeakTimes() {
        return peakTimes;
    }

    @Override
    public List<List<VectorInfo>> getStepSegments() {
        return stepSegments;
    }
}
