/*
 * Mutable holder for a battery reading: charge level, its scale and the plugged value.
 * BatterySensor updates it in place with set and uses matches to drop unchanged readings.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors;

public class BatteryLevel {

    private int level;
    private int scale;
    private int plugged;

    public BatteryLevel(int level, int scale, int plugged) {
        set(level, scale, plugged);
    }

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    public int getPlugged() {
        return plugged;
    }

    public void set(int level, int scale, int plugged) {

        this.level = level;
        this.scale = scale;
        this.plugged = plugged;
    }

    public boolean matches(int level, int scale, int plugged) {

        return this.level == level && this.scale == scale && this.plugged == plugged;
    }

}
