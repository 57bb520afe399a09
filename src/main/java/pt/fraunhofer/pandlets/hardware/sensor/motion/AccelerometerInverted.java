/*
 * Drives an accelerometer mounted with its X and Y axes exchanged and Z reversed. Commands use the
 * same one-byte layout as the other accelerometer drivers, but with a three-step rate table.
 * Parsed samples are stamped from the device count plus the shared reference, and each one then
 * becomes the deadline used by TimestampSyncSensor.
 */
package pt.fraunhofer.pandlets.hardware.sensor.motion;

import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.CommandEncoder;
import pt.fraunhofer.core.SampleBuffer;

public class AccelerometerInverted extends TimestampSyncSensor implements CommandEncoder {

    @Override
    public byte[] encodeCommand(float sampleRate, boolean state) {
        byte[] data = new byte[1];
        data[0] = 0x00;

        // Enable sets bit 0 and clears bit 4; disable does the opposite.
        if(state) {
            // Set bit 1 to rise
            data[0] |= (1);
            // Clear bit 5
            data[0] &= ~(1 << 4);
        } else {
            // Clear bit 1
            data[0] &= ~(1);
            // Rise bit 5
            data[0] |= (1 << 4);
        }

        // Set bits 6,7,8
        data[0] |= (toRawValue(sampleRate)<<5);

        // Enabling with sampleRate 5000 gives rate code 2, so the byte is 0x01 | 0x40 = 0x41.
        return data;
    }

    @Override
    public int getDataLength(int index) {
        // Only index 0 has the length 0xFE; all others report 0xFFFF.
        if(index != 0) {
            return 0xFFFF;
        }
        return 0xFE;
    }

    @Override
    public byte[] encodeValue(int index, float data) {
        return null;
    }

    @Override
    public SampleBuffer parseData(Sensor sensor, byte[] data) {
        final SampleBuffer out = new SampleBuffer(3);

        /**
         * Setting timestamp and time delay
         */
        out.timestamp = (long)(data[0] & 0xFF)
                | (long)(data[1] & 0xFF) << 8
                | (long)(data[2] & 0xFF) << 16
                | (long)(data[3] & 0xFF) << 24;

        // The unsigned little-endian count is scaled by 1000 to match the nanoTime-based reference
        // added next.
        out.timestamp *= 1000;

        out.timestamp += getSemaphore();

        // Stored as the bound against which syncTimestamps tests later counts.
        setDeadline(out.timestamp);

        out.index = 3;

        /**
         * Parsing data
         */
        float az, ax, ay;
        int accelerationX, accelerationY, accelerationZ;

        // Each pair is big-endian and sign-extended through the short cast.
        accelerationX = (short) (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
        accelerationY = (short) (((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
        accelerationZ = (short) (((data[8] & 0xFF) << 8) | (data[9] & 0xFF));

        // x and y axes are swapped
        ax = accelerationY * sensor.getScale();
        // Output order stays x, y, z, so values[0] holds the device's Y reading and values[1] its
        // X reading.
        ay = accelerationX * sensor.getScale();
        az = accelerationZ * sensor.getScale()*-1; // z axis is inverted

        final float [ ] f = new float[3];
        f[0] = ax;
        f[1] = ay;
        f[2] = az;

        System.arraycopy(f, 0, out.values, 0, out.values.length);
        return out;
    }

    @Override
    protected int toRawValue(float sampleRate) {

        float sr = sampleRate / 1000f;

        byte rate_value = 0;

        // A coarser table than the other accelerometers: any rate below 20 after division shares
        // code 2, [20,125) gives 1, and everything else gives 0.
        if (sr < 20f){
            rate_value |= (1 << 1);
        } else if (sr >= 20f && sr < 125f) {
            rate_value |= (1);
        } else if (sr == 125f) {
        } else {
            // above 125 the default value is kept
        }

        return rate_value;
    }

}
