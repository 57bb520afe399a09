package pt.fraunhofer.pandlets.bluetooth.exceptions;

/**
 * Exception class for reporting non critical failures with the Bluetooth connection
 */
public class BleHelperException extends Exception {
    /**
     * This is a checked exception; lookups throw it on no match, and some callers swallow it.
     */
    public BleHelperException(String message) {
        super(message);
    }
}
