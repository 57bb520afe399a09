/*
 * Pairs actuator types with codes. getActuatorCode returns the code of the first matching row and
 * throws SensorDriverException for an unknown type.
 */
package pt.fraunhofer.pandlets.hardware.drivers;

import java.util.List;

import pt.fraunhofer.pandlets.hardware.exceptions.SensorDriverException;

public abstract class ActuatorDriver {

    public static final Integer[][] typeCodes = {
            {1, 0x1223},
            {2, 0x1224},
    };

    /**
     * Example: type 2 gives 0x1224, and type 3 throws.
     */
    public static int getActuatorCode(int type) throws SensorDriverException {
        for (Integer[] e : typeCodes)
            if (e[0] == type)
                return e[1];

        throw new SensorDriverException("Unknown actuator type.");
    }

    public abstract boolean setParameters(List<Integer> parameters);

    public abstract byte[] encodeParameters(List<Integer> parameters);
}
