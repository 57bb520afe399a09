/*
 * Wraps the int value that MobileNetworkSensor reports to observers.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors;

public class NetworkState {

    int type;

    public NetworkState(int type){
        this.type = type;
    }


    public int getType() {
        return type;
    }

}
