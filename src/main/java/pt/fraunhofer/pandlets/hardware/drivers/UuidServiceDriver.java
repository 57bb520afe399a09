/*
 * Holds a table pairing small type numbers with service codes. isServiceUuid takes the top 32 bits
 * of the UUID and returns true only for 0x0921.
 */
package pt.fraunhofer.pandlets.hardware.drivers;

import java.util.UUID;

public abstract class UuidServiceDriver extends DriverBase {

    public static final Integer[][] serviceTable = {
            {1, 0x0921},
            {2, 0x0922},
            {3, 0x0923},
            {6, 0x0926},
            {10, 0x0930},
    };

    public static boolean isServiceUuid(UUID uuid) {
        int uuidCode = (int)(uuid.getMostSignificantBits() >> 32);

        return uuidCode == 0x0921;
    }
}
