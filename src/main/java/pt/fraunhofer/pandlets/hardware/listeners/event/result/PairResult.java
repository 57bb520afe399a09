/*
 * Coded result that carries two integers besides the code and message, for operations that return
 * a pair of values.
 */
package pt.fraunhofer.pandlets.hardware.listeners.event.result;

public class PairResult extends CodedResult {

    public final int firstValue;
    public final int secondValue;

    public PairResult(int code, String message, int firstValue, int secondValue) {
        super(code, message);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
