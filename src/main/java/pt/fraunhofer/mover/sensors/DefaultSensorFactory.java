/*
 * Builds the phone-side set of providers: accelerometer samples through AndroidSensorListener,
 * pressure through PressureSensor, the trigger source through TriggerSensor, and a
 * DefaultFallDetector. Each method returns a new instance, so SensorController.switchSensorFactory
 * can compare the classes of the old and new providers.
 */
package pt.fraunhofer.mover.sensors;

import android.content.Context;

import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.algorithms.fall.detector.FallAlgorithm;
import pt.fraunhofer.mover.sensors.pressure.PressureSensor;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;
import pt.fraunhofer.mover.sensors.raw.AndroidSensorListener;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.trigger.TriggerSensor;
import pt.fraunhofer.mover.sensors.trigger.listener.TriggerSource;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * A factory for creating DefaultSensor objects.
 */
public class DefaultSensorFactory implements SensorFactory {

    /**
     * Shared by the three provider constructors; the fall detector is built without it.
     */
    Context context;

    public DefaultSensorFactory(Context context) {

        this.context = context;
    }

    @Override
    public ConsumerRegistry createVectorProvider() {

        // The returned listener delivers no samples until register() is called on it, which
        // SensorController.start() does.
        return new AndroidSensorListener(context);
    }

    @Override
    public PressureSource createStepProvider() {

        return new PressureSensor(context);
    }

    @Override
    public TriggerSource createOrientationProvider() {

        return new TriggerSensor(context);
    }

    @Override
    public FallAlgorithm createFallAlgorithm() throws MoverNotCreatedException {

        return new DefaultFallDetector();
    }
}
