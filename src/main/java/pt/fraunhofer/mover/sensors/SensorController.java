package pt.fraunhofer.mover.sensors;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.filter.FilteredSignal;
import pt.fraunhofer.mover.sensors.pressure.source.PressureListener;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.dispatch.SampleDispatcher;
import pt.fraunhofer.mover.sensors.vector.dispatch.listener.DispatcherControl;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.sensors.power.EconomicState;
import pt.fraunhofer.mover.sensors.power.HighPerformanceState;
import pt.fraunhofer.mover.sensors.power.PowerState;
import pt.fraunhofer.mover.sensors.trigger.listener.TimestampListener;
import pt.fraunhofer.mover.sensors.trigger.listener.TriggerSource;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.FrameRateCounter;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Owns the vector, step and orientation providers and hands every sample and activity update to
 * the current power state.
 */
public class SensorController implements ActivityListener, SampleConsumer {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "b";

    private FrameRateCounter rateCounter = new FrameRateCounter();

    private SensorFactory factory;

    /**
     * The provider of vector information objects
     */
    private ConsumerRegistry vectorProvider;

    private TriggerSource orientationProvider;

    private DispatcherControl batchSource;

    public FilteredSignal calibrator;

    private PressureSource stepProvider;

    private PowerState state;

    /**
     * Instantiates a new sensor controller.
     */
    public SensorController(SensorFactory factory) throws MoverNotCreatedException {

        this.factory = factory;

        vectorProvider = factory.createVectorProvider();

        orientationProvider = factory.createOrientationProvider();

        batchSource = new SampleDispatcher(30);

        stepProvider = factory.createStepProvider();

        // The controller is only registered here; samples flow once start() calls register() on
        // the vector provider.
        vectorProvider.addConsumer(this);

        // The first state is assigned directly, so its enter() is not called; setState() is the
        // path that calls enter().
        if (Mover.getInstance().getDefaults().isEnergyEnabled()) {

            state = new EconomicState(this);
        } else {

            state = new HighPerformanceState(this);
        }
    }

    /**
     * Tests whether the orientation provider exists and is available.
     *
     * @return true if the orientation provider exists and is available, false otherwise.
     */
    public boolean isOrientationActive() {

        return orientationProvider != null && orientationProvider.isAvailable();
    }

    /**
     * No null check here, unlike isOrientationActive(), so the orientation provider must exist.
     */
    public void startOrientation() {

        orientationProvider.startListening();
    }

    /**
     * Starts the sensor listener and the detector
     */
    public void start() throws MoverNotCreatedException {

        // do not start algorithm here if economic mode. Let state choice to do that based on Activity
        if (!Mover.getInstance().getDefaults().isEnergyEnabled() && Mover.getInstance().getDefaults().isAlgorithmEnabled()) {

            // In economic mode the power state decides when the algorithm starts.
            setupAlgorithm();
        }

        batchSource.start();

        // On AndroidSensorListener, register() is the call that registers for accelerometer
        // events; its result is ignored here.
        vectorProvider.register();
    }

    public void setupAlgorithm() {

        // Some devices do not have this available. In this case just ignore...
        if (stepProvider != null && stepProvider.isAvailable()) {

            // If the step provider is missing or unavailable, calibrator keeps its previous
            // value, which may be null.
            calibrator = new FilteredSignal(stepProvider);

            stepProvider.start();
        }
    }

    public void stopStepProvider() {
        if (stepProvider != null) {
            stepProvider.stop();
        }
    }

    /**
     * Stops the sensor listener
     */
    public void stop() throws MoverNotCreatedException {

        // Each provider is checked for null, so stop() also works on a partly built controller.
        if (batchSource != null) {

            batchSource.stop();
        }

        stopStepProvider();

        if (vectorProvider != null) {

            vectorProvider.reset();
        }

        if (orientationProvider != null) {

            orientationProvider.stopListening();
        }
    }

    /**
     * Returns false if the new vector or step provider fails to start. Providers switched before
     * that point stay switched, and the factory is replaced either way.
     */
    public boolean switchSensorFactory(SensorFactory factory) throws MoverNotCreatedException {

        LoggerFactory.getInstance().debug(TAG, "Switching sensor factory: " + factory.getClass().getSimpleName());

        this.factory = factory;

        final ConsumerRegistry newVectorProvider = factory.createVectorProvider();

        final PressureSource newStepProvider = factory.createStepProvider();

        final TriggerSource newOrientationProvider = factory.createOrientationProvider();

        // Providers are compared by class only, so the current providers must be non-null. A new
        // instance of the same class is discarded and the running one is kept.
        final boolean vectorProviderIsTheSame = vectorProvider.getClass().equals(newVectorProvider.getClass());

        final boolean stepProviderIsTheSame = stepProvider.getClass().equals(newStepProvider.getClass());

        final boolean orientationProviderIsTheSame = orientationProvider.getClass().equals(newOrientationProvider.getClass());

        // They are all the same, just ignore!
        if (vectorProviderIsTheSame && stepProviderIsTheSame && orientationProviderIsTheSame) {

            LoggerFactory.getInstance().debug(TAG, "The providers are the same! Ignoring...");

            return true;
        }

        // try to switch the vector provider
        if (vectorProviderIsTheSame) {

            LoggerFactory.getInstance().debug(TAG, "Already using the " + newVectorProvider.getClass() + "provider.");

        } else if (!switchVectorProvider(newVectorProvider)) {

            return false;
        }

        // try to switch the step provider
        if (stepProviderIsTheSame) {

            LoggerFactory.getInstance().debug(TAG, "Already using the " + newStepProvider.getClass() + "provider.");

        } else if (Mover.getInstance().getDefaults().isAlgorithmEnabled() && !switchStepProvider(newStepProvider)) {

            return false;
        }

        // try to switch orientation provider
        if (orientationProviderIsTheSame) {

            LoggerFactory.getInstance().debug(TAG, "Already using the " + newOrientationProvider.getClass() + "provider.");

        } else {

            // Orientation availability does not affect the result.
            switchOrientationProvider(newOrientationProvider);
        }

        LoggerFactory.getInstance().debug(TAG, "switched sensor factory with success!");

        return true;
    }

    private boolean switchVectorProvider(ConsumerRegistry provider) {

        // The consumers are copied first because the old provider's list may be live and is left
        // behind on reset.
        final List<SampleConsumer> listeners = new ArrayList<>();

        for (final SampleConsumer consumer : vectorProvider.getConsumers()) {

            listeners.add(consumer);
        }

        // The old provider is reset before it is replaced, so it stops delivering samples.
        vectorProvider.reset();

        batchSource.reset();

        vectorProvider = provider;

        for (final SampleConsumer consumer : listeners) {

            vectorProvider.addConsumer(consumer);
        }

        // Starts the new provider. Its registration result is the result of the switch.
        return vectorProvider.register();
    }

    private boolean switchStepProvider(PressureSource switchStepProvider) {

        final List<PressureListener> listeners = new ArrayList<>();

        for (final PressureListener listener : stepProvider.getListeners()) {

            listeners.add(listener);
        }

        // The old provider is stopped before its listeners move to the new one.
        stepProvider.stop();

        stepProvider = switchStepProvider;

        for (final PressureListener listener : listeners) {

            stepProvider.addListener(listener);
        }

        return stepProvider.start();
    }

    private boolean switchOrientationProvider(TriggerSource switchOrientationProvider) {

        final List<TimestampListener> listeners = new ArrayList<>();

        for (final TimestampListener listener : orientationProvider.getListeners()) {

            listeners.add(listener);
        }

        orientationProvider.stopListening();

        orientationProvider = switchOrientationProvider;

        for (final TimestampListener listener : listeners) {

            orientationProvider.addListener(listener);
        }

        // The new provider is not started here; this only reports whether it is available.
        return orientationProvider.isAvailable();
    }

    public ConsumerRegistry getVectorProvider() {
        return vectorProvider;
    }

    public DispatcherControl getBatchSource() {

        return batchSource;
    }

    /**
     * The field is set before enter(), so enter() already sees the new state through this
     * controller.
     */
    public void setState(PowerState state) throws MoverNotCreatedException {

        LoggerFactory.getInstance().debug(TAG, "setState: ---> " + state.getClass().getSimpleName());

        this.state = state;

        this.state.enter();
    }

    @Override
    public void accept(VectorInfo vectorInfo) throws MoverNotCreatedException {

        // Counts samples per second; getSamplePeriodMs() reports the result.
        rateCounter.tick(vectorInfo.getTimestamp(), TAG);

        state.onSample(vectorInfo);
    }

    public boolean isFusionState() {

        // Exact class match, so a subclass of EconomicState does not count.
        return state.getClass() == EconomicState.class;
    }

    public int getSamplePeriodMs() {

        return rateCounter.getFramePeriodMs();
    }

    /**
     * Samples per second measured from the stream, 0 until the first 100 samples are counted.
     */
    public int getSamplingRate() {

        return (int) (1000f / getSamplePeriodMs());
    }

    public SensorFactory getSensorFactory() {

        return factory;
    }

    /**
     * Restart registry. It also restart the wakelock if it is necessary
     *
     * @param force is it necessary to force the wakelock again?
     */
    public void restartRegistry(boolean force) throws MoverNotCreatedException {

        LoggerFactory.getInstance().debug(TAG, "restartRegistry: Register sensors again with wakelock @ " + force);

        final SensorController sensorManager = Mover.getInstance().getSensorManager();

        if (force) {

            Mover.getInstance().acquireWakeLock();
        }

        Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(sensorManager);

        // Re-registers the accelerometer listener.
        sensorManager.getVectorProvider().register();

        sensorManager.setState(new HighPerformanceState(sensorManager));
    }

    @Override
    public void onActivity(ActivityMetrics metrics) throws MoverNotCreatedException {

        state.onActivity(metrics);
    }

    /**
     * Checks whether the wake lock must be held. It is not needed with an external sensor, nor when the device supports the
     * significant motion sensor, unless fall detection runs on the phone.
     *
     * @param mover the mover
     * @return true if the wake lock must be held
     */
    public static boolean shouldHoldWakelock(Mover mover) {

        final MoverConstants.SensorSource accelerometer = MoverConstants.SensorSource.EXTERNAL_SENSOR;

        final MoverConstants.SensorSource source = accelerometer;

        final MoverConstants.SensorSource currentSource = mover.getSettings().getSensorSource();

        // The order of checks matters: an external sensor rules out the wake lock even when phone
        // fall detection is on.
        if (currentSource.equals(source)) {

            LoggerFactory.getInstance().debug(TAG, "checkWakelock: NO! With external sensor we do not need wake lock");

            return false;
        } else if (mover.getSettings().isFallDetectionEnabled()) {

            LoggerFactory.getInstance().debug(TAG, "checkWakelock: YES! Fall detection in phone requires wake lock!");

            return true;
        } else if (mover.getSensorManager().isOrientationActive()) {

            LoggerFactory.getInstance().debug(TAG, "checkWakelock: NO! Device support significant motion sensor!");

            return false;
        }

        LoggerFactory.getInstance().debug(TAG, "checkWakelock: not all condition to release wakelock meet --> " + currentSource);

        return true;
    }
}
