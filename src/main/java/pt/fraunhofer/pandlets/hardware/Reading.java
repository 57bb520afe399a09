/*
 * Holds three final values: a float scale, a unit string and a digit count.
 */
package pt.fraunhofer.pandlets.hardware;

public class Reading {
    public final float scale;
    public final String unit;
    public final int digits;

    public Reading(float scale, String unit, int digits) {
        this.scale = scale;
        this.unit = unit;
        this.digits = digits;
    }
}
