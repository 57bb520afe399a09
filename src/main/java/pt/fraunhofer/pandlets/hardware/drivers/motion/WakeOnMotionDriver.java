package pt.fraunhofer.pandlets.hardware.drivers.motion;

import pt.fraunhofer.pandlets.hardware.sensor.motion.ButtonSensor;

/**
 * The wake-on-motion driver (type 23): an on/off event with one value, which is what ButtonSensor
 * encodes and parses.
 */
public class WakeOnMotionDriver extends ButtonSensor {
}
