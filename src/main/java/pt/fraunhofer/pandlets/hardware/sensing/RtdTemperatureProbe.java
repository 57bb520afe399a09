/*
 * Drives a probe whose two-byte reply holds a 12-bit reading. parseData converts it in two stages,
 * a reciprocal formula and then a fourth-order polynomial, into one sample timestamped when it is
 * parsed. encodeCommand packs the run state and the code from toRawValue, chosen from the decade
 * table, into one byte.
 */
package pt.fraunhofer.pandlets.hardware.sensing;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;

public class RtdTemperatureProbe extends SensorProbeBase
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
            // Running sets bit 0 and clears bit 4, and stopping does the reverse. Bits 5 to 7 then
            // take the range code.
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

    private static float decodeResistance(byte[] bytes)
    {
        // The value is big-endian: the low four bits of bytes[0] sit above all eight bits of
        // bytes[1], giving 0 to 4095.
        int raw = ((bytes[0] & 0xF) << 8) | (bytes[1] & 0xFF);
        // Raw 2048 gives about 10000 here and about 26.06 after toTemperature. Raw 0 divides by
        // zero and gives infinity, and the polynomial then returns NaN.
        float ohm = 37000.0f / ((float) raw * 0.0009033203f) - 10000.0f;

        return toTemperature(ohm);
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
        {   decodeResistance(bytes)};
        System.arraycopy(values, 0, rval.values, 0, rval.values.length);

        return rval;
    }

    //Fourth-order polynomial conversion of the decoded value
    private static float toTemperature(float ohm)
    {
        double value = ohm;
        // The terms are summed in double, but the linear term is multiplied in float before it is
        // widened.
        return (float) (Math.pow(value, 4.0) * 1.4441061409016116e-17 + Math.pow(value, 3.0) * -2.631182381349073e-12
                + Math.pow(value, 2.0) * 1.7291473852765193e-07 + ohm * -0.0052992343f + 64.24647521972656);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toRawValue(float interval)
    {
        // For the interval divided by 1000, below 10000 gives 7, each further decade gives 3, 2
        // and then 1, and 10000000 or more gives 0, as does NaN.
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
