package pt.fraunhofer.pandlets.hardware.switching;

import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;

/**
 * Common base for switch probe drivers.
 */
public abstract class SwitchProbeBase extends SensorDriver
{
}
