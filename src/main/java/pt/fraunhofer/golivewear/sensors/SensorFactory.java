/*
 * Builds this device's implementations of the Mover sensor interfaces and gives every product the
 * executor, sensor hub and Pandlet passed to the constructor. Each create call returns a new
 * instance, and none is cached.
 */
package pt.fraunhofer.golivewear.sensors;

import java.util.concurrent.ExecutorService;

import pt.fraunhofer.mover.algorithms.fall.detector.FallAlgorithm;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.trigger.listener.TriggerSource;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;

public class SensorFactory implements pt.fraunhofer.mover.sensors.SensorFactory {
    private static final String TAG = "d";
    private final ExecutorService executor;
    private final SensorListenerBase sensorHub;
    private final Pandlet sensorSource;

    public SensorFactory(ExecutorService executor, SensorListenerBase sensorHub, Pandlet sensorSource) {
        this.executor = executor;
        this.sensorHub = sensorHub;
        this.sensorSource = sensorSource;
    }

    @Override
    public ConsumerRegistry createVectorProvider() {
        return new FusionSensor(executor, sensorHub, sensorSource);
    }

    @Override
    public PressureSource createStepProvider() {
        // The step provider gets no executor, so its start and stop run on whatever thread calls
        // them.
        return new SimpleSensor(sensorHub, sensorSource);
    }

    @Override
    public TriggerSource createOrientationProvider() {
        // The orientation provider is backed by a significant-motion trigger that fires on single
        // events, not by a continuous stream.
        return new SignificantMotionSensor(executor, sensorHub, sensorSource);
    }

    @Override
    public FallAlgorithm createFallAlgorithm() {
        return new FallDetector(executor, sensorHub, sensorSource);
    }
}
