package pt.fraunhofer.pandlets.hardware.sensing;

import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;

/**
 * Common base for sensor probe drivers.
 */
public abstract class SensorProbeBase extends SensorDriver
{
}
