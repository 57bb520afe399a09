/*
 * Base for the results of asynchronous operations, pairing a numeric code with a message;
 * subclasses add payload fields.
 */
package pt.fraunhofer.pandlets.hardware.listeners.event.result;

public abstract class CodedResult {

    public final int code;
    public final String message;

    public CodedResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
