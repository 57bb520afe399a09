/*
 * Builds the one-byte command that switches calibration on or off, and unpacks a raw calibration
 * notification into five numbers stamped with the current time and index 3.
 */
package pt.fraunhofer.pandlets.hardware.drivers.codec;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;

public class CalibrationCodec extends SensorDriver {

    @Override
    public byte[] encodeCommand(float freq, boolean on) {
        byte[] config = new byte[1];

        if (on) {
            config[0] |= 0x01;
        } else {
            config[0] &= 0xFE;
        }

        return config;
    }

    @Override
    public SampleBuffer parseData(Sensor sensor, byte[] raw) {

        int numValues = 5;
        SampleBuffer data = new SampleBuffer(numValues);

        data.timestamp = System.nanoTime();
        data.index = 3;

        float tmp[] = new float[numValues];
        // Each value takes four bytes, so raw must hold at least 20 bytes or indexing throws; for
        // example bytes 0x10 0x00 0x00 0x00 give 16.0, and a last byte of 0x80 or more gives a
        // negative value.
        for (int i = 0; i < tmp.length; i++) {
            // Little-endian 32-bit integer, stored as its numeric value
            int bits = (raw[4*i + 0] & 0xFF);
            bits |= (raw[4*i + 1] & 0xFF) << 8;
            bits |= (raw[4*i + 2] & 0xFF) << 16;
            bits |= (raw[4*i + 3] & 0xFF) << 24;
            tmp[i] = bits;
        }

        // Copies as many values as data.values holds, taken from the start of tmp.
        System.arraycopy(tmp, 0, data.values, 0, data.values.length);

        return data;
    }

    @Override
    protected int toRawValue(float dbl) {
        return 0;
    }

}
