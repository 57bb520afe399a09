/*
 * Empty abstract base extended by SensorDriver and UuidServiceDriver.
 */
package pt.fraunhofer.pandlets.hardware.drivers;

public abstract class DriverBase {
}
