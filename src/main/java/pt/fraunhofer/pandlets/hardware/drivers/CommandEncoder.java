package pt.fraunhofer.pandlets.hardware.drivers;

/**
 * Turns a float parameter into the bytes sent for a command type.
 */
public interface CommandEncoder {
    /**
     * Encodes a parameter for the given command type.
     * @param type Command type
     * @param parameter Parameter to encode
     * @return The encoded packet.
     */
    byte[] encodeValue(int type, float parameter);

    /**
     * Gets the data length of the specified type.
     * @param type Command type.
     * @return data length.
     */
    int getDataLength(int type);
}
