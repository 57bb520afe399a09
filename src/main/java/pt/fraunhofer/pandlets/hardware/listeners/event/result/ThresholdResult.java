/*
 * Coded result describing a threshold by its id, limit, scale, step and offset.
 */
package pt.fraunhofer.pandlets.hardware.listeners.event.result;

public class ThresholdResult extends CodedResult {

    public final int id;
    public final int scale;
    public final float step;
    /**
     * This is the only non-final field, so the limit can change after construction; the
     * constructor's value argument is stored here.
     */
    public int limit;
    public final float offset;

    public ThresholdResult(int code, String message, int id, int value, int scale, float step, float offset) {
        super(code, message);
        this.id = id;
        this.limit = value;
        this.scale = scale;
        this.step = step;
        this.limit = value;
        this.offset = offset;
    }
}
