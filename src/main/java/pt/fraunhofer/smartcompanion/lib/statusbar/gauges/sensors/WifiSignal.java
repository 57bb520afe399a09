/*
 * Carries one gauge value: a WiFi signal level from 0 up, or a negative code for 4G, 3G, WiFi
 * turned on, or off.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors;

public class WifiSignal {

    public static final int WIFI_4G = -4;
    public static final int WIFI_3G = -3;
    public static final int WIFI_ON = -2;
    public static final int WIFI_OFF = -1;

    int level;

    public WifiSignal(){
    }

    public WifiSignal(int level){
        this.level = level;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) { this.level = level; }
}
