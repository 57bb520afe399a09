/*
 * Drives a probe that replies with a signed 32-bit little-endian integer counted in hundredths,
 * decoded into one sample timestamped when it is parsed. encodeCommand puts the run flag in bits 0
 * and 4 and the code from toRawValue, chosen from the decade table, in bits 5 to 7.
 */
package pt.fraunhofer.pandlets.hardware.sensing;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;

public class ScaledValueProbe extends SensorProbeBase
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

        // For example, 200,000,000 scales to 200000, which falls in the band from 100000 up to
        // 1000000, so the code is 2 and a running command is 0x41.
        return rval;
    }

    private static float decodeScaled100(byte[] bytes)
    {
        // Four bytes are required, lowest first, with the sign in bytes[3]. So {0x9C, 0xFF, 0xFF,
        // 0xFF} is -100, which gives -1.0.
        int raw = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);

        return (float) raw / 100.0f;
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

        float[] values =
        {   decodeScaled100(bytes)};
        System.arraycopy(values, 0, rval.values, 0, rval.values.length);

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toRawValue(float interval)
    {
        // Upper bounds are exclusive, and NaN matches no band, so it stays 0.
        float saneInterval = interval / 1000.0f;

        //Map the scaled interval to a 3-bit range code
        byte range = (byte) 0;

        if (saneInterval < 10000)
        {
            range |= (byte) 1;
            range |= (byte) 2;
            range |= (byte) 4;
        }
        else if (saneInterval >= 10000 && saneInterval < 100000)
        {
            range |= (byte) 1;
            range |= (byte) 2;
        }
        else if (saneInterval >= 100000 && saneInterval < 1000000)
        {
            range |= (byte) 2;
        }
        else if (saneInterval >= 1000000 && saneInterval < 10000000)
        {
            range |= (byte) 1;
        }
        else if (saneInterval == 10000000)
        {
            range |= (byte) 0;
        }
        else if (saneInterval > 10000000)
        {
            range |= (byte) 0;
        }
        return range;
    }
}
