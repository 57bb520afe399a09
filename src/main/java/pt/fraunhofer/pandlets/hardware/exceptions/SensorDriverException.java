/*
 * Checked exception carrying only a text message, for failures in sensor driver code.
 */
package pt.fraunhofer.pandlets.hardware.exceptions;

public class SensorDriverException extends Exception {

    public SensorDriverException(String msg) {
        super(msg);
    }
}
