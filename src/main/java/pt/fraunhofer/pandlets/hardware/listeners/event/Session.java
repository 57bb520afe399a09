/*
 * Bundles the data of a session event: a status code, the device, its sensor and actuator lists,
 * and a timestamp. The lists are stored as passed and are not copied.
 */
package pt.fraunhofer.pandlets.hardware.listeners.event;

import java.util.List;

import pt.fraunhofer.pandlets.hardware.Actuator;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;

public class Session {

    public final Pandlet device;
    public final List<Sensor> sensors;
    public final List<Actuator> actuators;
    public final EventCode status;
    public final long timestamp;

    public Session(EventCode ackCode, Pandlet device, List<Sensor> sensors, List<Actuator> actuators, long timestamp) {
        this.status = ackCode;
        this.sensors = sensors;
        this.timestamp = timestamp;
        this.device = device;
        this.actuators = actuators;
    }

    @Override
    public String toString() {
        // A null device stands for a system event, giving for example "System: Type Info - Scan
        // Started"; otherwise the device address comes before the status.
        return (device == null ? "System" : device.getAddress()) + ": " + status;
    }
}
