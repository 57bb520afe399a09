/*
 * Drives a probe that replies with an unsigned 16-bit little-endian count, and whose range table
 * uses inclusive upper bounds. encodeCommand packs the run flag and the code from toRawValue into
 * one byte. parseData turns the first two reply bytes into one unscaled sample, timestamped when
 * it is parsed.
 */
package pt.fraunhofer.pandlets.hardware.sensing;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;

public class ModeSensorProbe extends SensorProbeBase
{
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeCommand(float interval, boolean run)
    {
        byte[] rval =
        {   0};

        //Enable/Disable the acquisition
        if (run)
        {
            // Running sets bit 0 and clears bit 4, and stopping does the reverse.
            rval[0] |= 1;
            rval[0] &= 0xEF;
        }
        else
        {
            rval[0] &= 0xFE;
            rval[0] |= 0x10;
        }

        //Set the selected range in the upper bits
        rval[0] |= (byte) (toRawValue(interval) << 5);

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SampleBuffer parseData(Sensor source, byte[] bytes)
    {
        SampleBuffer rval = new SampleBuffer(1);
        rval.timestamp = System.nanoTime();
        rval.index = 3;

        // Only two bytes are read, low byte first, giving 0 to 65535, so {0x10, 0x27} is 10000.
        float[] values =
        {   ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8)) };
        System.arraycopy(values, 0, rval.values, 0, rval.values.length);

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toRawValue(float interval)
    {
        // Up to 5000 gives 7, and the bounds 15000, 30000, 60000, 300000 and 600000 give 6, 5, 4,
        // 3 and 2. Anything above gives 1, so 15,000,000 maps to 6 and a running command of 0xC1.
        // Only NaN reaches 0.
        float saneInterval = interval / 1000.0f;

        //Map the scaled interval to a 3-bit range code
        byte range = (byte) 0;

        if (saneInterval <= 5000)
        {
            range |= (byte) 1;
            range |= (byte) 2;
            range |= (byte) 4;
        }
        else if (saneInterval > 5000 && saneInterval <= 15000)
        {
            range |= (byte) 2;
            range |= (byte) 4;
        }
        else if (saneInterval > 15000 && saneInterval <= 30000)
        {
            range |= (byte) 1;
            range |= (byte) 4;
        }
        else if (saneInterval > 30000 && saneInterval <= 60000)
        {
            range |= (byte) 4;
        }
        else if (saneInterval > 60000 && saneInterval <= 300000)
        {
            range |= (byte) 1;
            range |= (byte) 2;
        }
        else if (saneInterval > 300000 && saneInterval <= 600000)
        {
            range |= (byte) 2;
        }
        else if (saneInterval > 600000)
        {
            range |= (byte) 1;
        }
        return range;
    }
}
