/*
 * Drives a three-axis accelerometer. encodeCommand packs an enable flag and a rate code into one
 * configuration byte. parseData turns a notification into a three-value SampleBuffer whose
 * timestamp is the device count times 1000 plus the reference kept in TimestampSyncSensor. Each
 * parsed sample then becomes that class's deadline, the bound its sync logic checks later counts
 * against.
 */
package pt.fraunhofer.pandlets.hardware.sensor.motion;

import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.CommandEncoder;
import pt.fraunhofer.core.SampleBuffer;

public class AccelerometerFull extends TimestampSyncSensor implements CommandEncoder {

    @Override
    public byte[] encodeCommand(float sampleRate, boolean state) {
        byte[] data = new byte[1];
        data[0] = 0x00;

        // Bits 0 and 4 always end up opposite: enabling gives 0x01 and disabling gives 0x10 before
        // the rate bits.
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

        // Enabling with sampleRate 50000 gives rate code 1, so the byte is 0x01 | 0x20 = 0x21.
        return data;
    }

    @Override
    public int getDataLength(int index) {
        // Index 0 reports 0xFE; every other index reports 0xFFFF.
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
        // The first four bytes form an unsigned little-endian count; scaling it by 1000 puts it on
        // the same footing as the reference added next, which syncTimestamps derives from
        // System.nanoTime.
        out.timestamp *= 1000;

        out.timestamp += getSemaphore();

        // Later counts are checked against this value in isInTime and syncTimestamps, so it must
        // be set after the reference is added.
        setDeadline(out.timestamp);

        out.index = 3;

        /**
         * Parsing data
         */
        float ax, ay, az;
        int accelerationX, accelerationY, accelerationZ;

        // Convert two bytes to a signed integer | example: (short, short) -> int
        accelerationX = (short) (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
        accelerationY = (short) (((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
        accelerationZ = (short) (((data[8] & 0xFF) << 8) | (data[9] & 0xFF));

        // Raw counts become physical values through the sensor's own scale factor.
        ax = accelerationX * sensor.getScale();
        ay = accelerationY * sensor.getScale();
        az = accelerationZ * sensor.getScale();

        final float[] f = new float[3];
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
        // Rates are compared after dividing by 1000: below 3 gives 7, [3,4) gives 4, [4,10) gives
        // 3, [10,20) gives 2, and [20,125) gives 1; 125 and above, or NaN, keep 0.
        if (sr < 3f){
            rate_value |= (1);
            rate_value |= (1 << 1);
            rate_value |= (1 << 2);
        } else if (sr >= 3f && sr < 4f){
            rate_value |= (1 << 2);
        } else if (sr >= 4f && sr < 10f){
            rate_value |= (1);
            rate_value |= (1 << 1);
        } else if (sr >= 10f && sr < 20f){
            rate_value |= (1 << 1);
        } else if (sr >= 20f && sr < 125f) {
            rate_value |= (1);
        } else if (sr == 125f) {
        } else {
            // above 125 the default value is kept
        }

        // The code never exceeds 7, so the shift by 5 in encodeCommand stays inside the byte.
        return rate_value;
    }

}
