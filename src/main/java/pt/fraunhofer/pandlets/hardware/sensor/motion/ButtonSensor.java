/*
 * Drives a button. encodeCommand only sets or clears bit 0 of a one-byte command, and toRawValue
 * ignores the rate. parseData returns the first payload byte as a single value stamped with the
 * local System.nanoTime, without touching the timestamp-sync state of the base class.
 */
package pt.fraunhofer.pandlets.hardware.sensor.motion;

import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.core.SampleBuffer;

public class ButtonSensor extends TimestampSyncSensor
 {

    @Override
    public byte[] encodeCommand(float sampleRate, boolean state) {

        byte[] data = new byte[1];
        data[0] = 0x00;

        // No rate bits are added, so the command is only 0x01 or 0x00.
        if(state) {
            // Set bit 1 to rise
            data[0] = (byte) (data[0] | 1);
        } else {
            // Clear bit 1
            data[0] &= ~(1);
        }
        return data;
    }

    @Override
    public SampleBuffer parseData(Sensor sensor, byte[] data) {
        final SampleBuffer out = new SampleBuffer(1);

        out.timestamp = System.nanoTime();

        out.index = 3;

        /**
         * Parsing data
         */
        float f[] = new float[1];
        // The byte is signed, so 0xFF reads as -1.0.
        f[0] = data[0];

        System.arraycopy(f, 0, out.values, 0, out.values.length);
        return out;
    }


     @Override
     protected int toRawValue(float sampleRate) {
        // Button commands carry no rate, whatever value is passed.
        return 0;
    }

}
