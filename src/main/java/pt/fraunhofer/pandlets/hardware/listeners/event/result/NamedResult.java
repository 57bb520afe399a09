/*
 * Coded result that adds a text label and an integer value to the code and message.
 */
package pt.fraunhofer.pandlets.hardware.listeners.event.result;

public class NamedResult extends CodedResult {

    public final String label;
    public final int value;

    public NamedResult(int code, String message, String label, int value) {
        super(code, message);
        this.label = label;
        this.value = value;
    }
}
