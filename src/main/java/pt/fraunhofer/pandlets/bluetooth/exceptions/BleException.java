package pt.fraunhofer.pandlets.bluetooth.exceptions;

/**
 * Exception class for reporting critical failures with the Bluetooth connection
 */
public class BleException extends Exception {
    /**
     * This is a checked exception; Pandlet wraps driver and lookup failures in it.
     */
    public BleException(String message) {
        super(message);
    }
}
