package pt.fraunhofer.homesmartcompanion.device.statistics;

/**
 * SMS received and sent event listener
 */
public interface SmsListener {
    /**
     * Neither callback carries arguments, so listeners receive no message details.
     */
    void onSmsReceived();

    void onSmsSent();
}
