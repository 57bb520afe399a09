package pt.fraunhofer.pandlets.hardware;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.pandlets.hardware.drivers.ActuatorDriver;
import pt.fraunhofer.pandlets.hardware.switching.SwitchCommandCodec;

/**
 * Actuator of a Pandlet, holding its current values.
 *
 */
public final class Actuator {
    /**
     * Shared by every Actuator; each constructor call takes the next value, so indexes start at 1
     * and follow creation order.
     */
    private static int nextIndex = 1;
    private final String address;
    // Name of the actuator
    protected String name;
    // Vendor of the actuator
    protected String vendor;
    // Version of the actuator
    protected int version;
    // Sequential index assigned when the actuator is created
    protected int index;
    // Generic type of the actuator
    protected int type;
    // Actuator power
    protected float power;
    // Feature name of the actuator, if any
    protected String featureName;
    private ActuatorDriver driver;
    protected List<Integer> values;

    public Actuator(String name, int type, String address) {
        this.address = address;
        // Copy-on-write so readers such as getValues can copy the list while another thread
        // replaces or reads it.
        this.values = new CopyOnWriteArrayList<>();
        this.name = name;
        this.vendor = "Example Devices";
        this.version = 1;
        this.index = nextIndex++;
        this.type = type;
        this.power = Float.MAX_VALUE;
        this.featureName = "";
        // Only types 1 and 2 get a driver and two zeroed values; any other type keeps a null
        // driver, an empty value list and an empty feature name.
        switch (type) {
            case 1:
                this.featureName = "fraunhofer.sensor.led_1";
                this.driver = new SwitchCommandCodec();
                this.values.add(0);
                this.values.add(0);
                break;
            case 2:
                this.featureName = "fraunhofer.sensor.led_2";
                this.driver = new SwitchCommandCodec();
                this.values.add(0);
                this.values.add(0);
                break;
        }
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public ActuatorDriver getDriver() {
        return driver;
    }

    /**
     * Returns a copy, so callers cannot change the stored values without going through
     * applyValues.
     */
    public List<Integer> getValues() {
        return new ArrayList<>(values);
    }

    /**
     * The stored list is swapped only when the driver accepts the values; the caller's list object
     * itself becomes the stored list.
     */
    protected boolean applyValues(List<Integer> values) {
        boolean success = driver.setParameters(values);
        if (success) {
            this.values = values;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "{Actuator " +
                "name=\"" + name + "\", " +
                "vendor=\"" + vendor + "\", " +
                "version=" + version + ", " +
                "type=" + type + ", " +
                "power=" + power + ", " +
                "address=" + address +
                "}";
    }


    /**
     * Get the number of values for an Actuator instance.
     *
     * @param sensor the Actuator
     * @return the number of values for the actuator's type, or -1 if the type is unknown.
     */
    public static int typeOf(Actuator sensor) {
        // Returns the value count for the actuator's type, not the type itself.
        return getValueCount(sensor.getType());
    }

    /**
     * Get the number of values for a given Actuator type.
     *
     * @param type type of actuator
     * @return the number of values for this specific type of actuator, or -1 if the type is unknown.
     */
    public static int getValueCount(int type) {
        // These counts match the two values the constructor seeds for types 1 and 2.
        if (type == 1) {
            return 2; //RGB + duty cycle
        }
        if (type == 2) {
            return 2; //RGB + duty cycle
        }
        return -1;
    }
}
