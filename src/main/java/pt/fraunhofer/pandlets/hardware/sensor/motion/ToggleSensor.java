/*
 * Drives a toggle input. encodeCommand sends an enable bit plus a two-bit level code shifted into
 * bits 5 and 6, where the sampleRate argument is treated as a level number. parseData returns the
 * first payload byte as a single value stamped with local System.nanoTime.
 */
package pt.fraunhofer.pandlets.hardware.sensor.motion;

import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.core.SampleBuffer;

public class ToggleSensor extends TimestampSyncSensor {

    @Override
    public byte[] encodeCommand(float sampleRate, boolean state) {
        byte[] data = new byte[1];
        data[0] = 0x00;

        if(state) {
            // Set bit 1 to rise
            data[0] |= (1);
        } else {
            // Clear bit 1
            data[0] &= ~(1);
        }

        // Set bits 6,7,8
        data[0] |= (toRawValue(sampleRate)<<5);

        return data;
    }

    @Override
    public SampleBuffer parseData(Sensor sensor, byte[] data) {
        final SampleBuffer out = new SampleBuffer(1);

        // Receipt time on the host, not a device count, so the sync reference plays no part.
        out.timestamp = System.nanoTime();

        out.index = 3;

        /**
         * Parsing data
         */
        float f[] = new float[1];
        // The signed byte is stored as is, so 0x80 reads as -128.
        f[0] = data[0];

        System.arraycopy(f, 0, out.values, 0, out.values.length);
        return out;
    }

    @Override
    protected int toRawValue(float sampleRate) {
        // The rate is truncated to an int and matched against the Sensor level constants: HIGH
        // gives 0, MEDIUM gives 1, and any other value gives 2. Enabling at MEDIUM therefore
        // yields the byte 0x21.
        int level = (int) sampleRate;
        byte rate_value = 0;

        if(level == Sensor.LEVEL_HIGH.value) {
            return rate_value;
        } else if (level == Sensor.LEVEL_MEDIUM.value) {
            rate_value |= (1);
            return rate_value;
        } else{
            rate_value |= (1 << 1);
            return rate_value;
        }
    }

}
