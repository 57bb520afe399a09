/*
 * Streams sensor vectors into a fall-detection state machine. After start registers it with the
 * vector provider, each accept optionally buffers the sample, updates the OrientationTracker and
 * then updates the current FallState. States replace each other through setStrategy, beginning
 * with MovingState. reset hands over to the inherited pocket check, which notifies the fall at
 * once or waits for a light-sensor result, and notifyFall writes the buffered samples when logging
 * is enabled.
 */
package pt.fraunhofer.mover.algorithms.fall.detector;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.algorithms.features.OrientationTracker;
import pt.fraunhofer.mover.algorithms.fall.state.DisableStableState;
import pt.fraunhofer.mover.algorithms.fall.state.FallState;
import pt.fraunhofer.mover.algorithms.fall.state.MovingState;
import pt.fraunhofer.mover.algorithms.fall.state.StableState;
import pt.fraunhofer.mover.algorithms.fall.state.detector.LongLayDetector;
import pt.fraunhofer.mover.algorithms.fall.threshold.FallThresholds;
import pt.fraunhofer.mover.sensors.power.HighPerformanceState;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.FallLogWriter;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class DefaultFallDetector extends PocketAwareFallAlgorithm implements SampleConsumer {
    private final static String TAG = "b";

    /**
     * Timestamp of the latest accepted vector; -1 until the first one arrives.
     */
    private long lastSampleTime = -1;
    OrientationTracker analysisPipeline;
    FallThresholds config;
    FallState strategy;
    /**
     * Only read here to choose the buffer limit: while the list is non-empty the larger 6000 limit
     * applies.
     */
    List<LongLayDetector> fallEvents = new ArrayList<>();


    /* data used to save min but important information in order to build a fall sample record */
    List<VectorInfo> sampleBuffer = new ArrayList<>();

    public DefaultFallDetector() throws MoverNotCreatedException {
        config = Mover.getInstance().getDataHub().getFallThresholds();
        // Thresholds are read here and again by initialize.
        strategy = new MovingState(this);
    }

    @Override
    public void start() throws MoverNotCreatedException {
        LoggerFactory.getInstance().debug(TAG,"Starting fall detector with " + config.getClass().getSimpleName());
        // A new tracker on each start, so orientation history does not survive a restart; accept
        // needs start to have run first, because the tracker is null until then.
        analysisPipeline = new OrientationTracker();
        Mover.getInstance().getSensorManager().setState(new HighPerformanceState(Mover.getInstance().getSensorManager()));
        // Removing before adding keeps repeated starts from registering this consumer twice.
        Mover.getInstance().getSensorManager().getVectorProvider().removeConsumer(this);
        Mover.getInstance().getSensorManager().getVectorProvider().addConsumer(this);

    }

    @Override
    public void stop() throws MoverNotCreatedException {
        Mover.requireInstance().getSensorManager().setState(new HighPerformanceState(Mover.requireInstance().getSensorManager()));
        // Only unregisters; the strategy, sample buffer and fall events are left as they are.
        Mover.requireInstance().getSensorManager().getVectorProvider().removeConsumer(this);
    }

    @Override
    public void initialize() throws MoverNotCreatedException {
        this.config = Mover.getInstance().getDataHub().getFallThresholds();
    }

    /**
     * The new state runs at once instead of waiting for the next sample.
     */
    public void setStrategy(FallState newStrategy) throws MoverNotCreatedException {
        this.strategy = newStrategy;
        newStrategy.update();
    }
    @Override
    public void accept(final VectorInfo vector) throws MoverNotCreatedException {
        if(Mover.getInstance().getDefaults().isLoggingEnabled()) {
            bufferSample(vector);
        }
        this.lastSampleTime = vector.getTimestamp();
        analysisPipeline.update(vector);
        // The tracker is updated before the strategy runs, so anything the strategy reads through
        // getPipeline already includes this vector.
        strategy.update();
    }

    private void bufferSample(VectorInfo vector) {
        // The limit is 1000 only when there are no fall events and the strategy's class is exactly
        // DisableStableState or StableState (subclasses do not match getClass().equals); otherwise
        // it is 6000.
        int maxBufferSize = fallEvents.isEmpty() && (strategy.getClass().equals(DisableStableState.class)
                || strategy.getClass().equals(StableState.class)) ? 1000 : 6000;

        //keep the buffer bounded by maxBufferSize
        while (sampleBuffer.size() > maxBufferSize) {
            sampleBuffer.remove(0);
        }

        sampleBuffer.add(vector); //add new item
    }

    @Override
    public void sendSamples(){
        try {
            // The buffer is written as it is and not cleared, so a later write repeats any samples
            // still held.
            FallLogWriter.writeFallLog(sampleBuffer);
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once the long lay confirms a fall: raises it, after the pocket check when enabled.
     */
    public void reset() throws MoverNotCreatedException {
        checkPocketAndStart();
    }

    public long getLastSampleTime() {
        return lastSampleTime;
    }

    public FallThresholds getConfig() {
        return config;
    }

    public OrientationTracker getPipeline() {
        return analysisPipeline;
    }

    public List<LongLayDetector> getFallEvents() {
        return fallEvents;
    }

    @Override
    public boolean isReady() {
        return true;
    }


}
