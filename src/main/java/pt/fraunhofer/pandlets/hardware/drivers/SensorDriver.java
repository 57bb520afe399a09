/*
 * Maps sensor types to their codes using four static tables, each filed under a service code in
 * sensorTablesByService. Each lookup walks the services in ascending key order (0x1020, 0x1120,
 * 0x1220, 0x9900) and returns at the first matching row, so a type or code listed twice resolves
 * to its first occurrence. Lookups by type throw SensorDriverException when nothing matches, and
 * the UUID tests compare the top 32 bits of the UUID. Subclasses supply notification parsing,
 * command encoding and a raw-value conversion.
 */
package pt.fraunhofer.pandlets.hardware.drivers;

import android.util.SparseArray;

import java.util.UUID;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.exceptions.SensorDriverException;

public abstract class SensorDriver extends DriverBase {

    // Rows: sensor type followed by its UUID codes; the last one is the calibration code or null.
    public static final Integer[][] primarySensors = {
            {1, 0x1021, 0x1022, 0x1095},
            {4, 0x1023, 0x1024, 0x1096},
            {2, 0x1025, 0x1026, 0x1097},
            {23, 0x1027, 0x1028, null},
            {103, 0x1029, 0x1030, null},
    };

    public static final Integer[][] secondarySensors = {
            {100, 0x1121, 0x1122, 0x1195},
            {106, 0x1123, 0x1124, null},
            {102, 0x1125, 0x1126, 0x1196},
            {13, 0x1133, 0x1134, null},
            {6, 0x1135, 0x1136, null},
            {12, 0x1137, 0x1138, null},
            {101, 0x1139, 0x1140, null},
    };

    public static final Integer[][] tertiarySensors = {
            {200, 0x1221, 0x1222, null},
    };

    /**
     * Its single row has Integer.MAX_VALUE as the type, so getSensorType maps the codes 0x9901 and
     * 0x9902 to that value.
     */
    public static final Integer[][] calibrationSensors = {
            {Integer.MAX_VALUE, 0x9901, 0x9902, null},
    };


    /**
     * The double-brace initializer fills an anonymous SparseArray subclass once when the class
     * loads. Keys are service codes, and values are the matching tables.
     */
    public static final SparseArray<Integer[][]> sensorTablesByService
            = new SparseArray<Integer[][]>() {{
                put(0x1020, SensorDriver.primarySensors);
                put(0x1120, SensorDriver.secondarySensors);
                put(0x1220, SensorDriver.tertiarySensors);
                put(0x9900, SensorDriver.calibrationSensors);
            }};

    /**
     * Returns column 1 of the row. Example: type 4 is in primarySensors and gives 0x1023.
     */
    public static int getDataCode(int type) throws SensorDriverException {
        int index;

        for (index = 0; index < sensorTablesByService.size(); index++) {
            int key = sensorTablesByService.keyAt(index);
            for (Integer[] sensor : sensorTablesByService.get(key)) {
                if (sensor[0] == type)
                    return sensor[1];
            }
        }
        throw new SensorDriverException("Unknown sensor type.");
    }

    /**
     * Returns column 2. Example: type 13 gives 0x1134.
     */
    public static int getConfigCode(int type) throws SensorDriverException {
        int index;

        for (index = 0; index < sensorTablesByService.size(); index++) {
            int key = sensorTablesByService.keyAt(index);
            for (Integer[] sensor : sensorTablesByService.get(key)) {
                if (sensor[0] == type)
                    return sensor[2];
            }
        }
        throw new SensorDriverException("Unknown sensor type.");
    }

    public static int getCalibrationCode(int type) throws SensorDriverException {
        int index;

        for (index = 0; index < sensorTablesByService.size(); index++) {
            int key = sensorTablesByService.keyAt(index);
            for (Integer[] sensor : sensorTablesByService.get(key)) {
                if (sensor[0] == type) {
                    // A known type whose calibration column is null, such as 23, throws with a
                    // different message from the one for an unknown type.
                    if (sensor[3] == null)
                        throw new SensorDriverException("The sensor doesn't have calibration capabilities");
                    return sensor[3];
                }
            }
        }
        throw new SensorDriverException("Unknown sensor type.");
    }

    public abstract SampleBuffer parseData(Sensor sensor, byte[] notification);

    public abstract byte[] encodeCommand(float parameter, boolean isFloat);

    public static boolean isSensorUuid(UUID uuid) {
        // Shifting the most significant 64 bits right by 32 and casting keeps the top 32 bits.
        // Example: a UUID starting 00001021- yields 0x1021, which is in column 1 of
        // primarySensors, so this returns true. One starting 00001022- matches only a config
        // column and returns false.
        int uuidCode = (int)(uuid.getMostSignificantBits() >> 32);
        int index;

        for (index = 0; index < sensorTablesByService.size(); index++) {
            int key = sensorTablesByService.keyAt(index);
            for (Integer[] sensor : sensorTablesByService.get(key)) {
                if (sensor[1] == uuidCode)
                    return true;
            }
        }
        return false;
    }

    public static boolean isCalibrationUuid(UUID uuid) {
        int uuidCode = (int)(uuid.getMostSignificantBits() >> 32);
        int index;

        for (index = 0; index < sensorTablesByService.size(); index++) {
            int key = sensorTablesByService.keyAt(index);
            for (Integer[] sensor : sensorTablesByService.get(key)) {
                // The null check skips rows that have no calibration code.
                if (sensor[3] != null && sensor[3] == uuidCode)
                    return true;
            }
        }
        return false;
    }

    public static int getSensorType(UUID uuid) throws SensorDriverException {
        int uuidCode = (int)(uuid.getMostSignificantBits() >> 32);
        int index;
        int subindex;

        for (index = 0; index < sensorTablesByService.size(); index++) {
            int key = sensorTablesByService.keyAt(index);
            for (Integer[] sensor : sensorTablesByService.get(key)) {
                // Data, config and calibration codes are all checked, so any one of the three
                // identifies the type.
                for (subindex = 1; subindex < sensor.length; ++subindex) {
                    if (sensor[subindex] != null && sensor[subindex] == uuidCode)
                        return sensor[0];
                } /* for subindex */
            } /* for sensor */
        } /* for index */
        throw new SensorDriverException("Unknown sensor type.");
    }

    protected abstract int toRawValue(float period);

    /**
     * Returns the service key whose table holds the type. Example: type 13 gives 0x1120.
     */
    public static int getServiceCode(int sensorType) throws SensorDriverException {

        for(int i = 0; i < sensorTablesByService.size(); i++) {
            int key = sensorTablesByService.keyAt(i);
            Integer[][] table = sensorTablesByService.get(key);
            for(Integer[] sensor : table) {
                if (sensor[0] == sensorType)
                    return key;
            }
        }
        throw new SensorDriverException("No service with the passed sensor type.");
    }

}
