/*
 * Supplies SensorController with its accelerometer, pressure and trigger providers and a fall
 * algorithm, so switchSensorFactory can swap a whole provider set while carrying over the
 * registered listeners.
 */
package pt.fraunhofer.mover.sensors;

import pt.fraunhofer.mover.algorithms.fall.detector.FallAlgorithm;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.trigger.listener.TriggerSource;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The Interface SensorFactory.
 */
public interface SensorFactory {

    /**
     * Must not return null: SensorController calls addConsumer on the result right away.
     */
    ConsumerRegistry createVectorProvider();

    PressureSource createStepProvider();

    TriggerSource createOrientationProvider();

    FallAlgorithm createFallAlgorithm() throws MoverNotCreatedException;
}
